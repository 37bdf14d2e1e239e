package com.pelrimex.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期字符串的格式化。
 */
public class StringUtils {

	/**
	 * Patterns are fixed here; every parse uses Locale.US so digits and separators read the same
	 * whatever the device locale.
	 */
	private static final String Format_Date = "yyyy-MM-dd";
	private static final String Format_DateTime = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间，格式为yyyy-MM-dd HH:mm:ss
	 */
	public static String formatNowDateTime() {
		return new SimpleDateFormat(Format_DateTime, Locale.US).format(new Date());
	}

	/**
	 * 将yyyy-M-d格式的日期转为yyyy-MM-dd
	 */
	public static String formatDate(String date) {
		// Single-digit months and days are padded, e.g. "2015-3-7" gives "2015-03-07".
		return reformat(date, "yyyy-M-d", Format_Date);
	}

	/**
	 * 将yyyy-MM-dd格式的日期按pattern格式化
	 */
	public static String formatSpecificDate(String date, String pattern) {
		return reformat(date, Format_Date, pattern);
	}

	/**
	 * 将yyyy-MM-dd HH:mm:ss格式的时间按pattern格式化
	 */
	public static String formatSpecificDateTime(String dateTime, String pattern) {
		return reformat(dateTime, Format_DateTime, pattern);
	}

	/**
	 * A text that does not parse (or null, as a period not yet drawn has no date) is returned unchanged.
	 */
	private static String reformat(String text, String fromPattern, String toPattern) {
		try {
			// A new SimpleDateFormat each call, since one instance cannot be shared between
			// threads. Parsing is lenient and reads only a leading match, so "2015-02-30" rolls to
			// March 2 and trailing text is ignored.
			Date date = new SimpleDateFormat(fromPattern, Locale.US).parse(text);
			// Output uses the default locale, so month or weekday names in the pattern come out in
			// the device language.
			return new SimpleDateFormat(toPattern, Locale.getDefault()).format(date);
		} catch (ParseException | NullPointerException e) {
			return text;
		}
	}
}
