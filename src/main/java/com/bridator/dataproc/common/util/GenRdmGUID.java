/*
 * Produces a random 32-character hex ID by removing the hyphens from a random UUID.
 */
package com.bridator.dataproc.common.util;

import java.util.UUID;

/**
 * 生成随机GUID
 */
public class GenRdmGUID {

	/**
	 * 32位不带横线的随机ID
	 */
	public static String getGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
