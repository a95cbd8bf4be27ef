package com.caldanor.xian.base.cache;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrappers over fastjson that turn parse exceptions into a null or empty result instead of
 * throwing.
 */
public class JsonUtils {
	/**
	 * json字符串转对象
	 *
	 * @param data json字符串
	 * @param clazz 目标对象类型
	 * @return 解析得到的对象,解析失败时为null
	 */
	public static <T> T getObject(String data, final Class<T> clazz) {
		T entity = null;
		try {
			entity = JSON.parseObject(data, clazz);
		} catch (Exception e) {
		}
		return entity;
	}

	/**
	 * 转换json字符串为list,需要制定对象类型
	 *
	 * @param data json字符串
	 * @param clazz 目标对象类型
	 * @return 指定对象类型的list,解析失败时为空list
	 */
	public static <T> List<T> getArray(String data, final Class<T> clazz) {
		List<T> entity = new ArrayList<T>();
		try {
			entity = JSON.parseArray(data, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

}
