/*
 * Helpers over XmlPullParser: one reads an element's text and leaves the parser on its end tag,
 * the other looks up an attribute value by name.
 */
package com.lorsalin.freeonline12;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils {
	public static String readText(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		String result = parser.nextText();
		// nextText usually stops on the END_TAG already; nextTag is called only when it did not.
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}

	public static String getAttributeValue(XmlPullParser parser,
			String attributeName) {
		String attributeResult = "";

		// A null or empty name returns "" without scanning any attributes.
		if (null != attributeName && !"".equals(attributeName)) {
			final int attributeCount = parser.getAttributeCount();
			for (int i = 0; i < attributeCount; ++i) {
				// Names are compared without regard to case, and the first match wins.
				if (attributeName.equalsIgnoreCase(parser.getAttributeName(i))) {
					attributeResult = parser.getAttributeValue(i);
					break;
				}
			}
		}

		return attributeResult;
	}
}
