package com.caldanor.xian.base.util;

import java.text.ParseException;

/** Checks resident ID card numbers. */
public class IdCardUtil {

	/** True when the 18-digit ID card number is valid (digits, birth date and check digit). */
	public static boolean IDCardValidate(String idCard) throws ParseException {
		return "".equals(StringUtils.IDCardValidate(idCard));
	}
}
