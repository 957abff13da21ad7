// Replacement for the node-interface IPMI library: the data of a BMC reply.
package ni.ipmilib.utils;

public class IpmiPayloadResponse {
	private final byte[] addData;

	public IpmiPayloadResponse(byte[] addData) {
		this.addData = addData;
	}

	/** The reply's bytes after the completion code. */
	public byte[] getAddData() {
		return addData;
	}
}
