/*
 * The token is the 32-character lowercase hex MD5 of the UTF-8 bytes of name:pwd; a null part
 * enters as the text null.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.util;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class TokenUtil {

	// 由名称和密码生成令牌(MD5)
	public static String getToken(String name, String pwd) {
		return DigestUtils.md5DigestAsHex((name + ":" + pwd).getBytes(StandardCharsets.UTF_8));
	}
}
