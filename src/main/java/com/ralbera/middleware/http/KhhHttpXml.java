/*
 * Parses the body of a 2xx HTTP response into a DOM Document, with external entities turned off.
 * Any other status has its entity consumed and returns null, as does a missing body or any
 * exception, which is logged.
 */
package com.ralbera.middleware.http;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

/**
 * @ingroup KhhHttpXml_INFO
 * @{
 * @file KhhHttpXml.java
 * @brief 网络协议-http数据xml格式解析接口
 * @par 功能：从网页解析数据，并以XML标记语言的形式，返回Document
 * @}
 */

public class KhhHttpXml {
	
	/**
	 * @brief 从http返回的数据中，解析出XML标记语言对象
	 * @param response http返回的数据
	 * @return XML标记语言对象
	 */
	public Document parse(HttpResponse response) {
		// argument check
		if(response == null)
			return null;
		StatusLine statusLine = response.getStatusLine();
		int code = statusLine.getStatusCode();
		if(code < 200 || code >= 300) {
			EntityUtils.consumeQuietly(response.getEntity());
			return null;
		}
		HttpEntity entity = response.getEntity();
		if(entity == null)
			return null;
		
		InputStream is = null;
		try {
			is = entity.getContent();
			if(is == null)
				return null;
			DocumentBuilderFactory documentbuildfactory =
					DocumentBuilderFactory.newInstance();
			if(documentbuildfactory == null)
				return null;
			// do not resolve external entities from the response
			try {
				// A parser that does not support one of these features throws
				// ParserConfigurationException. It is ignored, so parsing still goes ahead with
				// that parser's default for the feature.
				documentbuildfactory.setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				documentbuildfactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			// Entity references stay in the tree as reference nodes instead of being replaced by
			// their text.
			documentbuildfactory.setExpandEntityReferences(false);
			DocumentBuilder documentbuild =
					documentbuildfactory.newDocumentBuilder();
			if(documentbuild == null)
				return null;
			// Reads the whole stream; malformed XML throws and reaches the catch, which returns
			// null.
			Document document = documentbuild.parse(is);
			is.close();
			return document;
		} catch (Exception e) {
			Log.e("com.ralbera.middleware", "KhhHttpXml.java,parse()," +
					"exception occur:" + e.getLocalizedMessage());
			e.printStackTrace();
			return null;
		}
	}
}
