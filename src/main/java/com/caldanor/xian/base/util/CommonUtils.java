/*
 * Static helpers used across the app: colour darkening, flat-earth distance between two
 * coordinates, clock and duration text, number rounding and truncation, click and toast
 * throttling, screen metrics, stake-number formatting, location-provider checks, and queries on
 * running services, tasks and processes. The time and duration text methods fetch their units and
 * patterns through MyApplication.get(), so they depend on it returning a usable context. The only
 * shared state is three static fields that the two throttling methods read and write on each call.
 */
package com.caldanor.xian.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.caldanor.xian.R;
import com.caldanor.xian.base.app.MyApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CommonUtils {

	/**
	 * Keeps the RGB channels of the input, scales each by 0.9 rounded down, and replaces the input
	 * alpha with a fixed 160. Example: 0xFF336699 gives red 51→45, green 102→91 and blue 153→137,
	 * so the result is argb(160, 45, 91, 137).
	 */
	public static int colorBurn(int colorInt) {

		int alphaInt = 160;
		int redInt = (colorInt >> 16) & 0xFF;
		int greenInt = (colorInt >> 8) & 0xFF;
		int blueInt = colorInt & 0xFF;

		redInt = (int) Math.floor(redInt * 0.9);
		greenInt = (int) Math.floor(greenInt * 0.9);
		blueInt = (int) Math.floor(blueInt * 0.9);

		colorInt = Color.argb(alphaInt, redInt, greenInt, blueInt);

		return colorInt;
	}

	/**
	 * Returns metres using an equirectangular approximation. The longitude difference in radians
	 * is scaled by the radius and by the cosine of the mean latitude, the latitude difference by
	 * the radius alone, and hypot joins the two legs. Longitude comes before latitude for each
	 * point.
	 */
	public static double getDistance(double long1, double lat1, double long2,
			double lat2) {
		double R = 6371229;
		double x = (long2 - long1) * Math.PI * R
				* Math.cos(((lat1 + lat2) / 2) * Math.PI / 180) / 180;
		double y = (lat2 - lat1) * Math.PI * R / 180;
		return Math.hypot(x, y);
	}

	/**
	 * Uses the same approximation as getDistance, repeated inline, but returns text.
	 */
	public static String getDistanceKM(double long1, double lat1,
			double long2, double lat2) {
		double R = 6371229;
		double x = (long2 - long1) * Math.PI * R
				* Math.cos(((lat1 + lat2) / 2) * Math.PI / 180) / 180;
		double y = (lat2 - lat1) * Math.PI * R / 180;
		double metres = Math.hypot(x, y);
		// Rounds to tenths of a kilometre: 1234 m gives 12.34, rounded to 12, then divided by 10.0
		// to 1.2, returning "1.2Km " with its trailing space.
		return (Math.round(metres / 100) / 10.0) + "Km ";

	}

	/**
	 * Builds a new formatter on each call with the default locale and time zone, so the pattern
	 * must be valid SimpleDateFormat syntax or the constructor throws.
	 */
	public static String getCurrentTime(String format) {
		Date currentDate = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(format,
				Locale.getDefault());
		return formatter.format(currentDate);
	}

	public static String getCurrentTime() {
		// The default pattern has two spaces between the date and the time.
		return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
	}

	/**
	 * Rounds half up toward positive infinity by adding 0.5 at the scaled position and flooring.
	 * Example: 1.236 with decimal 2 gives floor(124.1)/100 = 1.24, and -1.5 with decimal 0 gives
	 * floor(-1.0) = -1.
	 */
	public static Double roundDouble(double d, int decimal) {
		Double re = null;
		try {
			double scale = Math.pow(10, decimal);
			re = Math.floor(d * scale + .5) / scale;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * Pattern "#.000" always writes three decimals and drops a zero integer part, so 0.5 becomes
	 * ".500" and 2 becomes "2.000". DecimalFormat rounds half-even and uses the default locale's
	 * decimal separator.
	 */
	public static String roundDouble(double d) {
		DecimalFormat df = new DecimalFormat("#.000");
		return df.format(d);
	}

	/**
	 * Truncates toward zero to a whole-number string. Scale 1 with RoundingMode.DOWN always leaves
	 * one decimal and a dot, and cutting at the last dot removes both, so 12.78 gives "12.7" and
	 * then "12", and -3.9 gives "-3". NaN or infinity throws NumberFormatException from
	 * BigDecimal.valueOf.
	 */
	public static String DoubleToString(double d) {
		String s = BigDecimal.valueOf(d).setScale(1, RoundingMode.DOWN).toPlainString();
		int i = s.lastIndexOf(".");
		return s.substring(0, i);
	}

	/**
	 * Applies the same truncation to a boxed value. The argument must be a Double: another type
	 * throws ClassCastException and null throws NullPointerException.
	 */
	public static String DoubleToString(Object d) {
		String s = BigDecimal.valueOf(((Double) d).doubleValue()).setScale(1, RoundingMode.DOWN).toPlainString();
		int i = s.lastIndexOf(".");
		return s.substring(0, i);
	}

	/**
	 * Turns an epoch-millisecond timestamp into relative text. A gap under a minute, including a
	 * future time with a negative gap, reads as a moment. Up to an hour, the gap snaps down to the
	 * bucket 1, 5, 15 or 30 minutes. After that it reads as whole hours while still today, then
	 * yesterday or the day before with HH:mm, and otherwise as the date_format3 pattern.
	 */
	public static String DoubleToDate(double time) {
		long currentTime = new Date().getTime();
		long d = (long) time;

		long nums = currentTime - d;
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		// totalM is the milliseconds since local midnight today; adding one and two days gives the
		// cut-offs for yesterday and the day before, all under about 259 million, so they fit in
		// int. Example: at 10:00, totalM is 36,000,000, so a timestamp 3 hours old (10,800,000)
		// lands in the hour branch.
		int totalM = (hour * 60 * 60 * 1000) + (minute * 60 * 1000)
				+ (second * 1000);
		int totalYES = totalM + 60 * 60 * 1000 * 24;
		int totalQY = totalYES + 60 * 60 * 1000 * 24;
		if (nums < 60000) {
			return MyApplication.get().getString(R.string.date_moment);
		} else if (nums >= 60000 && nums < 300000) {
			return 1
					+ MyApplication.get().getString(R.string.unit_minute)
					+ MyApplication.get().getString(R.string.date_before);
		} else if (nums >= 300000 && nums < 900000) {
			return 5
					+ MyApplication.get().getString(R.string.unit_minute)
					+ MyApplication.get().getString(R.string.date_before);
		} else if (nums >= 900000 && nums < 1800000) {
			return 15
					+ MyApplication.get().getString(R.string.unit_minute)
					+ MyApplication.get().getString(R.string.date_before);
		} else if (nums >= 1800000 && nums < 3600000) {
			return 30
					+ MyApplication.get().getString(R.string.unit_minute)
					+ MyApplication.get().getString(R.string.date_before);
		} else if (nums > 3600000 && nums <= totalM) {
			// Integer division drops the remainder, so 2 hours 59 minutes reads as 2 hours.
			return (int) (nums / (1000 * 60 * 60))
					+ MyApplication.get().getString(R.string.unit_hour)
					+ MyApplication.get().getString(R.string.date_before);
		} else if (nums > totalM && nums <= totalYES) {

			Date date = new Date(d);
			SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat
					.getInstance();
			format.applyPattern("HH:mm");
			String dateTime = format.format(date);

			return MyApplication.get().getString(R.string.date_yesterday)
					+ dateTime;
		} else if (nums > totalYES && nums <= totalQY) {
			Date date = new Date(d);
			SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat
					.getInstance();
			format.applyPattern("HH:mm");
			String dateTime = format.format(date);
			return MyApplication.get().getString(R.string.date_before_yesterday)
					+ dateTime;

		} else {
			// Anything older than the day before yesterday is shown as an absolute date in the
			// resource pattern.
			Date date = new Date(d);
			SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat
					.getInstance();
			format.applyPattern(MyApplication.get().getString(R.string.date_format3));
			return format.format(date);

		}
	}

	/**
	 * Formats the timestamp as an absolute date using the date_format2 pattern, with no relative
	 * text.
	 */
	public static String DoubleToDateNomarl(double time) {
		long d = (long) time;
		Date date = new Date(d);
		SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat
				.getInstance();
		format.applyPattern(MyApplication.get().getString(R.string.date_format2));
		return format.format(date);
	}

	/**
	 * Returns the versionName from the package manager, or null after printing the stack trace if
	 * the lookup throws.
	 */
	public static String getVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将秒数转换为常用的时间显示格式
	 */
	public static String doubleToTime(long secondTimes) {
		// Values below 60 are shown as seconds. From a minute upward the leftover seconds are
		// dropped, so 119 gives 1 minute.
		if (secondTimes < 60) {
			return secondTimes + MyApplication.get().getString(R.string.unit_second);
		} else {
			long m = secondTimes / 60;
			if (m < 60) {
				return m + MyApplication.get().getString(R.string.unit_minute);
			} else {
				// Shows hours plus leftover minutes, leaving out a zero leftover, so 7200 gives 2
				// hours and 7260 gives 2 hours 1 minute.
				long h = m / 60;
				long restMinutes = m - (h * 60);
				if (h < 24) {
					if (restMinutes != 0)
						return h + MyApplication.get().getString(R.string.unit_hour) + restMinutes + MyApplication.get().getString(R.string.unit_minute);
					else
						return h + MyApplication.get().getString(R.string.unit_hour);
				} else {
					// From one day upward the text is days plus any non-zero hours and minutes.
					// Example: 90061 gives m=1501, h=25, d=1, restHours=1 and
					// restMinutes=1501-1440-60=1, so 1 day 1 hour 1 minute. 86460 gives restHours
					// 0 and restMinutes 1, so 1 day 1 minute.
					long d = h / 24;
					long restHours = h - (d * 24);
					if (restHours != 0) {
						restMinutes = m - (d * 24 * 60) - (restHours * 60);
						if (restMinutes != 0) {
							return d + MyApplication.get().getString(R.string.unit_day) + restHours
									+ MyApplication.get().getString(R.string.unit_hour) + restMinutes
									+ MyApplication.get().getString(R.string.unit_minute);
						} else {
							return d + MyApplication.get().getString(R.string.unit_day) + restHours
									+ MyApplication.get().getString(R.string.unit_hour);
						}
					} else {
						restMinutes = m - (d * 24 * 60) - (restHours * 60);
						if (restMinutes != 0) {
							return d + MyApplication.get().getString(R.string.unit_day) + restMinutes + MyApplication.get().getString(R.string.unit_minute);
						} else {
							return d + MyApplication.get().getString(R.string.unit_day);
						}
					}
				}
			}
		}
	}
	/**
	 * Builds the same strings as doubleToTime, branch for branch.
	 */
	public static String doubleToTimeWithSpace(long secondTimes) {
		if (secondTimes < 60) {
			return secondTimes + MyApplication.get().getString(R.string.unit_second);
		} else {
			long m = secondTimes / 60;
			if (m < 60) {
				return m + MyApplication.get().getString(R.string.unit_minute);
			} else {
				long h = m / 60;
				long restMinutes = m - (h * 60);
				if (h < 24) {
					if (restMinutes != 0)
						return h + MyApplication.get().getString(R.string.unit_hour) + restMinutes + MyApplication.get().getString(R.string.unit_minute);
					else
						return h + MyApplication.get().getString(R.string.unit_hour);
				} else {
					long d = h / 24;
					long restHours = h - (d * 24);
					if (restHours != 0) {
						restMinutes = m - (d * 24 * 60) - (restHours * 60);
						if (restMinutes != 0) {
							return d + MyApplication.get().getString(R.string.unit_day) + restHours
									+ MyApplication.get().getString(R.string.unit_hour) + restMinutes
									+ MyApplication.get().getString(R.string.unit_minute);
						} else {
							return d + MyApplication.get().getString(R.string.unit_day) + restHours
									+ MyApplication.get().getString(R.string.unit_hour);
						}
					} else {
						restMinutes = m - (d * 24 * 60) - (restHours * 60);
						if (restMinutes != 0) {
							return d + MyApplication.get().getString(R.string.unit_day) + restMinutes + MyApplication.get().getString(R.string.unit_minute);
						} else {
							return d + MyApplication.get().getString(R.string.unit_day);
						}
					}
				}
			}
		}
	}



	/**
	 * Creates a new Random on each call; nextInt(10) gives 0 to 9, so the result is 1 to 10
	 * inclusive.
	 */
	public static int getRandom() {
		Random random = new Random();
		return random.nextInt(10) + 1;
	}

	// 判断页面按钮可点击性 true表示不可点击反之可点击
	private static int lastClickId = 1;
	/**
	 * Holds the time of the last accepted click for lastClickId, in epoch milliseconds, starting
	 * at 0.
	 */
	private static long lastClickTime;

	/**
	 * Returns true when the click should be ignored: the same id as the last accepted click, less
	 * than 800 ms later. A new id only stores the id and returns false, leaving lastClickTime as
	 * it was. The time is refreshed only when a same-id click passes, so blocked clicks don't
	 * extend the window. A zero or negative gap counts as not fast.
	 */
	public static boolean isFastDoubleClick(int viewId) {
		boolean flag = true;
		if (lastClickId == viewId) {
			long time = System.currentTimeMillis();
			long timeD = time - lastClickTime;
			if (0 < timeD && timeD < 800) {
				flag = true;
			} else {
				lastClickTime = time;
				flag = false;
			}
		} else {
			lastClickId = viewId;
			flag = false;
		}
		return flag;
	}

	// 本地提醒的时间间隔
	private static long lastToastTime = 0;

	/**
	 * Returns true to suppress a toast when the last accepted call was under 1000 ms ago;
	 * otherwise it records the time and returns false. A rejected call leaves lastToastTime
	 * unchanged, so the window runs from the last shown toast.
	 */
	public static boolean isToastShow() {
		boolean flag = true;
		long time = System.currentTimeMillis();
		long timeD = time - lastToastTime;
		if (0 < timeD && timeD < 1000) {
			flag = true;
		} else {
			lastToastTime = time;
			flag = false;
		}
		return flag;
	}

	/**
	 * Gets the pixel width of the default display through the window service; getScreenH reads the
	 * height the same way.
	 */
	public static int getScreenW(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenH(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 获取屏幕密度DPI
	 */
	public static int getDPI(Activity activity) {
		// Takes an Activity rather than any Context because it goes through
		// Activity.getWindowManager().
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度
		int height = metric.heightPixels; // 屏幕高度
		float density = metric.density; // 屏幕密度
		int densityDpi = metric.densityDpi; // 屏幕密度DPI
		return densityDpi;
	}
	
	/**
	 * 根据返回的桩号信息拼装相应的样式
	 */
	public static String getPileNo(String mStake) {
		// Formats a stake value as K, kilometres, a plus sign and three-digit metres; null or
		// empty gives "K0". The part after the first dot is padded on the right with zeros or cut
		// to three digits, so "12.5" gives "K12+500", "12.05" gives "K12+050" and "12.3456" gives
		// "K12+345".
		String pileNo = "K0";
		// 不为空
		if ("".equals(mStake) || (mStake == null)) {
			return pileNo;
		}
		// 带有"."号
		int index = mStake.indexOf(".");
		// index > 0 needs at least one character before the dot; a string starting with a dot
		// takes the no-dot branch, so ".5" becomes "K.5". Only that branch trims whitespace.
		if (index > 0) {
			String km = mStake.substring(0, index);
			String decimals = mStake.substring(index + 1, mStake.length());
			// 没有小数部分
			if ("0".equals(decimals) || "".equals(decimals)) {
				pileNo = "K" + km + "+" + "000";
			} else {
				// 小数部分长度为1
				if (decimals.length() == (1)) {
					pileNo = "K" + km + "+" + decimals + "00";
				} else {
					// 小数部分长度为2
					if (decimals.length() == (2)) {
						pileNo = "K" + km + "+" + decimals + "0";
					} else {
						// 小数部分长度为3
						if (decimals.length() == (3)) {
							pileNo = "K" + km + "+" + decimals;
						} else {
							pileNo = "K" + km + "+" + decimals.substring(0, 3);
						}
					}
				}
			}
		} else {
			// 不带有小数点
			pileNo = "K" + mStake.trim();
		}
		return pileNo;
	}

	/**
	 * Returns true when either the GPS or the network location provider is enabled.
	 */
	public static final boolean isOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位
		boolean gps = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		// 通过WLAN或移动网络确定的位置
		boolean network = locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

		if (gps || network) {
			return true;
		}
		return false;
	}

	/**
	 * Works like isOPen but checks only the GPS provider.
	 */
	public static final boolean isOPenGPS(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位
		boolean gps = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		if (gps) {
			return true;
		}
		return false;
	}

	/**
	 * Opens the system's location settings, where the user turns GPS on (apps can no longer switch it).
	 */
	public static final void openGPS(final Context context) {
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the
		// application or a service, where startActivity would otherwise throw.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 判断服务是否开启
	 */
	public static boolean isMyServiceRunning(Context context, String serviceName) {
		// Matches serviceName against the fully qualified class name of each running service's
		// component, so callers must pass the full name, not the simple name.
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断栈顶Activity是否属于本应用
	 */
	public static boolean isAppFirstRun(Context context) {
		// Looks only at the most recent task and compares its top activity's package with this
		// app's package; get(0) throws if the returned list is empty.
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
		if (cn.getPackageName().equals(context.getPackageName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Finds the process whose name equals the package name and returns true only when its
	 * importance is exactly IMPORTANCE_BACKGROUND. Any other importance, or no matching process,
	 * gives false.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			}
		}
		return false;
	}

	/**
	 * 读取 /proc/cpuinfo 中的CPU信息.
	 * 
	 * @return String[] result CPU信息. <br/>
	 *         result[0] 第一行的值 <br/>
	 *         result[1] 第二行的值
	 */
	public static String[] getCpuInfo() {
		// Reads the first two lines of the file. From the first line, the whitespace-split tokens
		// from index 2 onward are joined with a trailing space, skipping the label and colon, so
		// "name : X Y" gives "X Y ". From the second line only token 2 is kept. On IOException
		// both entries stay empty strings.
		String path = "/proc/cpuinfo";
		String line = "";
		String[] cpuInfo = { "", "" };
		String[] arrayOfString;
		try {
			FileReader fr = new FileReader(path);
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			line = localBufferedReader.readLine();
			arrayOfString = line.split("\\s+");
			for (int i = 2; i < arrayOfString.length; i++) {
				cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
			}
			line = localBufferedReader.readLine();
			arrayOfString = line.split("\\s+");
			cpuInfo[1] += arrayOfString[2];
			localBufferedReader.close();
		} catch (IOException e) {
		}
		return cpuInfo;
	}
}
