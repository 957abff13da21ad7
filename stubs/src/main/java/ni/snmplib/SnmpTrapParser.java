// Replacement for the node-interface SNMP library: decodes an SNMPv1 trap message with SNMP4J.
package ni.snmplib;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;

public class SnmpTrapParser {
	private final PDUv1 pdu = new PDUv1();

	/** The message is a sequence of the version, the community and the trap PDU. */
	public SnmpTrapParser(byte[] message) throws IOException {
		BERInputStream in = new BERInputStream(ByteBuffer.wrap(message));
		BER.MutableByte type = new BER.MutableByte();
		BER.decodeHeader(in, type);
		if (type.getValue() != BER.SEQUENCE || BER.decodeInteger(in, type) != SnmpConstants.version1)
			throw new IOException("not an SNMPv1 message");
		new OctetString().decodeBER(in);
		pdu.decodeBER(in);
		if (pdu.getType() != PDU.V1TRAP)
			throw new IOException("not an SNMPv1 trap");
	}

	/** The enterprise as a dotted OID. */
	public String getEnterpriseID() {
		return pdu.getEnterprise().toDottedString();
	}

	public int getSpecificTrap() {
		return pdu.getSpecificTrap();
	}

	/** The agent's dotted address. */
	public String getAgentAddr() {
		return pdu.getAgentAddress().toString();
	}
}
