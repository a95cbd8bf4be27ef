/*
 * Hands out one shared AppLog whose level methods discard their input. It also holds a
 * java.util.logging Logger named "App" that initLog connects to a log file. appTag reads the app
 * name from resources when the class loads, so MyApplication.get() must already work by then.
 */
package com.caldanor.xian.base.util;

import com.caldanor.xian.R;
import com.caldanor.xian.base.constant.FileConstants;
import com.caldanor.xian.base.app.MyApplication;

import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppLog {

	public static final String appTag = "[" + MyApplication.get().getResources().getString(R.string.app_name) + "]";
	private static Hashtable<String,AppLog> instances = new Hashtable<>();
	private String tag;
	private static AppLog instance = null;
	private AppLog(String t){
		tag = t;
	}
	
	public static AppLog HLog(){
		if(instance == null){
			instance = new AppLog("@acmesoft");
		}
		return instance;
	}

	// 以下日志方法均为空实现，不输出任何内容
	public void d(Object msg) {
	}

	public void e(Exception e) {
	}

	public void e(Object msg) {
	}

	public void e(String msg,Throwable thr) {
	}

	public void i(Object msg) {
	}

	public void v(Object msg) {
	}

	public void w(Object msg) {
	}
	
	private static final String logFilePath = FileConstants.LOG_DIR + "APP.LOG";
	private static final Logger appLogger = Logger.getLogger("App");
	/**
	 * Logger names are case-sensitive, so this is a separate logger from appLogger and gets no
	 * file handler from initLog.
	 */
	public static final Logger logger = Logger.getLogger("app");
	

	public static void initLog() {
		FileHandler fh;
		try {
			// The handler caps a file at 1024000 bytes, keeps a single file in the rotation set,
			// and appends to any existing contents.
			fh = new FileHandler(logFilePath,1024000,1,true);
			appLogger.setLevel(Level.ALL);
			appLogger.addHandler(fh);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
