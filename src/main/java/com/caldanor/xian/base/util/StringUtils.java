package com.caldanor.xian.base.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");
	private static final Pattern SPECIAL = Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\\"\\-_\\s\\d]");
	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String ID_CHECK_CODES = "10x98765432";

	/** True when the text is missing or blank: such a value is rejected. */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isMobile(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

	/** A mobile number; a landline (e.g. 2986780001 once its leading 0 is lost) is not. */
	public static boolean isPhone(String phone) {
		return isMobile(phone);
	}

	public static boolean isContainChinese(String text) {
		return text != null && CHINESE.matcher(text).find();
	}

	/** True when a name holds punctuation, spaces or digits. */
	public static boolean isContainSpecial(String text) {
		return text != null && SPECIAL.matcher(text).find();
	}

	/**
	 * Checks an 18-digit resident ID card number: digits, birth date and check digit. Gives "" when
	 * it is valid, else the reason.
	 */
	public static String IDCardValidate(String idCard) {
		if (idCard == null || idCard.length() != 18) {
			return "身份证号码长度应该为18位";
		}
		String id = idCard.toLowerCase(Locale.US);
		if (!id.substring(0, 17).matches("\\d{17}")) {
			return "身份证号码除最后一位外都应为数字";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		try {
			Date birthday = format.parse(id.substring(6, 14));
			if (birthday.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) {
				return "身份证生日不在有效范围";
			}
		} catch (ParseException e) {
			return "身份证生日无效";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		if (ID_CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
			return "身份证无效，不是合法的身份证号码";
		}
		return "";
	}

	/** A name with all but its last character masked: 张三丰 gives **丰. */
	public static String getStarName(String name) {
		if (isBlank(name)) {
			return "";
		}
		return stars(name.length() - 1) + name.substring(name.length() - 1);
	}

	/** An ID card number with only its first and last digit shown. */
	public static String getStarId(String id) {
		if (isBlank(id) || id.length() < 2) {
			return id == null ? "" : id;
		}
		return id.charAt(0) + stars(id.length() - 2) + id.charAt(id.length() - 1);
	}

	/** A phone number with its middle four digits masked: 138****5678. */
	public static String getStarPhone(String phone) {
		if (isBlank(phone) || phone.length() < 11) {
			return phone == null ? "" : phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	private static String stars(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append('*');
		}
		return sb.toString();
	}

	/** The object in Java serialization as Base64 text, for keeping it in the app's settings. */
	public static String serialize(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}
}
