/*
 * Pulls the text of every value element out of an XML string with the platform pull parser.
 * parseSingleValue reuses that list and takes its first entry.
 */
package com.pelrimex.common.utils;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务器返回的值列表：&lt;list&gt;&lt;value&gt;..&lt;/value&gt;...&lt;/list&gt;
 */
public class XmlUtils {

	/**
	 * @return 各value元素的文本，xml为空或解析失败时为null
	 */
	public static String[] parseListValues(String xml) {
		if (AlgorithmicUtils.isEmpty(xml)) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			List<String> values = new ArrayList<String>();
			// Matches value tags at any depth and in any letter case. nextText moves the parser to
			// the matching end tag and throws if the element has child elements; the catch below
			// turns that into null.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "value".equalsIgnoreCase(parser.getName())) {
					values.add(parser.nextText());
				}
			}
			return values.toArray(new String[values.size()]);
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon", "解析XML时出错！", e);
			return null;
		}
	}

	/**
	 * @return 第一个value元素的文本，没有时为null
	 */
	public static String parseSingleValue(String xml) {
		String[] values = parseListValues(xml);
		// XML with no value elements gives an empty array, which is also returned as null here.
		return values == null || values.length == 0 ? null : values[0];
	}
}
