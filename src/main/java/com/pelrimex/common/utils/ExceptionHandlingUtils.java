/*
 * Turns a throwable's full stack trace, causes included, into one string by printing it into an
 * in-memory writer.
 */
package com.pelrimex.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常信息处理。
 */
public class ExceptionHandlingUtils {

	public static String getStackTraceString(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
