package com.caldanor.xian.base.common;

/**
 * Values shared between screens for the app's run.
 */
public class GlobalData {

	/** The title of the evaluation page (WriteEvaluateActivity). */
	public static String pageTitle = "在线评价";
}
