/*
 * Turns a string into a URL-encoded text with one character per 4 bits of its UTF-8 bytes. encrypt
 * and encrypt2 run identical steps. encryptToken first puts six random digits in front and appends
 * addr.
 */
package com.caldanor.xian.base.util;

import com.caldanor.xian.base.app.MyApplication;

import java.net.URLEncoder;

public class EncryptUtils {

	public  static String encrypt(String src) throws Exception { 
		byte[] charsArray = src.getBytes("UTF-8");
		StringBuilder tempBinaryStringBuilder = new StringBuilder();
		for (int i = 0; i < charsArray.length; i++) {
			// toBinaryString drops leading zeros. Reading that text as a decimal number and
			// formatting it with %08d pads it back to 8 digits, e.g. 0x05 gives "101", then
			// "00000101".
			tempBinaryStringBuilder.append(String.format("%08d", Integer.parseInt(Integer.toBinaryString(charsArray[i] & 0xff))));
		}
		StringBuilder stringBuilder = new StringBuilder();
		int tempBinaryStringBuilderSize = tempBinaryStringBuilder.length();
		// The bit text is always a multiple of 8 long, so every 4-character slice is complete.
		for (int i = 0; i < tempBinaryStringBuilderSize/4; i++) {
			String tempString = tempBinaryStringBuilder.substring(i*4, (i+1)*4);
			// Each nibble gets the prefix 111 and becomes a character from 112 to 126, except
			// "1111", which gets 110 and becomes 111 ('o'). Example: 'A' (0x41) splits into 0100 →
			// 1110100 = 116 ('t') and 0001 → 1110001 = 113 ('q').
			stringBuilder.append((char)(Integer.parseInt("1111".equals(tempString) ? Integer.valueOf("110" + tempString, 2).toString() : Integer.valueOf("111" + tempString, 2).toString())));
		}
		return URLEncoder.encode(stringBuilder.toString(),"UTF-8");
	} 
	
	/**
	 * 客户端加密
	 */
	public  static String encryptToken(String src ,String addr) throws Exception { 
		char[] r = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
		MyApplication.get().logger.e(addr);
		StringBuffer sb = new StringBuffer();
		java.security.SecureRandom random = new java.security.SecureRandom();
		// nextInt(r.length - 1) is nextInt(9), so the index ranges from 0 to 8.
		for (int i = 0; i < 6; i++) {
				sb.append(String.valueOf(r[random.nextInt(r.length - 1)]));
		}
		// The digits, the input and addr are joined before encoding. Each byte yields two
		// characters before URL encoding, so the prefix adds 12.
		src = sb.toString()+src+addr;
		byte[] charsArray = src.getBytes("UTF-8");
		StringBuilder tempBinaryStringBuilder = new StringBuilder();
		for (int i = 0; i < charsArray.length; i++) {
			tempBinaryStringBuilder.append(String.format("%08d", Integer.parseInt(Integer.toBinaryString(charsArray[i] & 0xff))));
		}
		StringBuilder stringBuilder = new StringBuilder();
		int tempBinaryStringBuilderSize = tempBinaryStringBuilder.length();
		for (int i = 0; i < tempBinaryStringBuilderSize/4; i++) {
			String tempString = tempBinaryStringBuilder.substring(i*4, (i+1)*4);
			stringBuilder.append((char)(Integer.parseInt("1111".equals(tempString) ? Integer.valueOf("110" + tempString, 2).toString() : Integer.valueOf("111" + tempString, 2).toString())));
		}
		return URLEncoder.encode(stringBuilder.toString(),"UTF-8");
	} 
	
	public  static String encrypt2(String src) throws Exception { 
		byte[] charsArray = src.getBytes("UTF-8");
		StringBuilder tempBinaryStringBuilder = new StringBuilder();
		for (int i = 0; i < charsArray.length; i++) {
			tempBinaryStringBuilder.append(String.format("%08d", Integer.parseInt(Integer.toBinaryString(charsArray[i] & 0xff))));
		}
		StringBuilder stringBuilder = new StringBuilder();
		int tempBinaryStringBuilderSize = tempBinaryStringBuilder.length();
		for (int i = 0; i < tempBinaryStringBuilderSize/4; i++) {
			String tempString = tempBinaryStringBuilder.substring(i*4, (i+1)*4);
			stringBuilder.append((char)(Integer.parseInt("1111".equals(tempString) ? Integer.valueOf("110" + tempString, 2).toString() : Integer.valueOf("111" + tempString, 2).toString())));
		}
		return URLEncoder.encode(stringBuilder.toString(),"UTF-8");
	} 
}
