/*
 * Turns a list of XmlSerializable entities into one XML string. A serializer writes a UTF-8
 * standalone declaration and a single root element, and each entity appends its own content inside
 * that element in list order.
 */
package com.os.soft.superlotto.utils;

import android.util.Log;

import com.os.soft.superlotto.beans.XmlSerializable;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtils {
	private static final String Element_Name_Root = "root";

	/**
	 * A null list gives an empty string, and an empty list gives only the declaration and an empty
	 * root. Serializer or write failures are logged, and whatever reached the writer is still
	 * returned.
	 */
	public static String serialize(List<? extends XmlSerializable> entitys) {
		if (entitys == null)
			return "";

		StringWriter writer = new StringWriter();
		try {
			XmlSerializer serializer = XmlPullParserFactory.newInstance()
					.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, Element_Name_Root);
			for (XmlSerializable entity : entitys) {
				entity.appendXmlData(serializer);
			}
			serializer.endTag(null, Element_Name_Root);
			serializer.endDocument();
		} catch (XmlPullParserException e) {
			Log.e("XmlUtils", "序列化出错", e);
		} catch (IllegalArgumentException e) {
			Log.e("XmlUtils", "序列化出错", e);
		} catch (IllegalStateException e) {
			Log.e("XmlUtils", "序列化出错", e);
		} catch (IOException e) {
			Log.e("XmlUtils", "序列化出错", e);
		}

		return writer.toString();
	}

}
