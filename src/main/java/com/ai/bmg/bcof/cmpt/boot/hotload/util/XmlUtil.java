/*
 * Parses an XML stream with dom4j's SAXReader; malformed input throws DocumentException.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.util;

import java.io.InputStream;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlUtil {

	// 读取xml, 返回根节点
	public static Element parseXml(InputStream in) throws Exception {
		return new SAXReader().read(in).getRootElement();
	}
}
