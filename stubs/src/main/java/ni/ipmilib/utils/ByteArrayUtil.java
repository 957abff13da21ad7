// Replacement for the node-interface IPMI library: byte array helpers.
package ni.ipmilib.utils;

public class ByteArrayUtil {
	public static void copyByteArrayToArray(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
		System.arraycopy(source, sourceOffset, target, targetOffset, length);
	}
}
