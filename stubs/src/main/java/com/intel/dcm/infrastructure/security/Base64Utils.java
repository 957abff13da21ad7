// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.infrastructure.security;

import java.util.Base64;

public class Base64Utils {
	public static String base64Encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
