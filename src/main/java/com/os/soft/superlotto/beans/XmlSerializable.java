/*
 * A contract for objects that write their own data into an XmlPull serializer.
 */
package com.os.soft.superlotto.beans;

import org.xmlpull.v1.XmlSerializer;

public interface XmlSerializable {
	public void appendXmlData(XmlSerializer serializer);
}
