package com.telrara.uninstallmonitor;

public class EncryptUtil {

	/**
	 * originString must not be null, because getBytes is called on it directly. It uses the
	 * platform default charset.
	 */
	public static String encryptBase64(String originString) {
		byte[] orignalByte = originString.getBytes();
		return new String(Base64.encode(orignalByte, 3));
	}

	public static String decryptBase64(String encrypt) {
		byte[] encrByte = Base64.decode(encrypt, 3);
		return new String(encrByte);
	}

}
