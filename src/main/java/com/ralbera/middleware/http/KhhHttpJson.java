/*
 * Turns an HTTP response into a JSONObject when its body is base64 text that wraps JSON. The body
 * is read line by line, the lines are joined and passed to Base64Coder.decode, and the resulting
 * bytes are turned into a string for the JSONObject constructor. The two parse overloads differ
 * only in the charset used for those bytes (UTF-8, or one the caller gives), and parseGzip first
 * decompresses the body with gzip. Each method returns null for a missing response, a status
 * outside 200–299, a missing or empty body, or any exception, which is logged. getInstance creates
 * one stateless instance on first use.
 */
package com.ralbera.middleware.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @ingroup KhhHttpJson_INFO
 * @{
 * @file KhhHttpJson.java
 * @brief 网络协议-http数据json格式解析接口
 * @par 功能：从网页解析数据，并返回JSONObject
 * @par 原理：http访问获得的网页，经过base64解码-通过字符数组生成JSONObject
 * @}
 */

public class KhhHttpJson {
	// 1.变量定义
	private static KhhHttpJson mInstance = null;
	
	// 2.类方法定义
	
	protected KhhHttpJson() {	
	}
	
	/**
	 * @brief 创建json格式数据解析接口类的实例
	 * @return 实例
	 */
	public static KhhHttpJson getInstance() {
		// The first call creates the instance and later calls return it.
		if(mInstance == null) {
			mInstance = new KhhHttpJson();
		}
		return mInstance;
	}
	
	/**
	 * @brief 从http返回的数据中，解析出JSONObject数据
	 * @param response http返回的数据
	 * @return JSONObject数据
	 */
	public JSONObject parse(HttpResponse response) {				
		String json = null;
		// argument check
		if(response == null)
			return null;
		// argument check
		StatusLine statusLine = response.getStatusLine();
		int code = statusLine.getStatusCode();
		// Only 2xx passes. A 301 or 404, for example, returns null; its body is discarded so that
		// the connection goes back to the shared client.
		if(code < 200 || code >= 300) {
			EntityUtils.consumeQuietly(response.getEntity());
			return null;
		}
		// json data parse
		HttpEntity entity = response.getEntity();
		if(entity == null)
			return null;
		InputStream is = null;
		try {
			is = entity.getContent(); // get data
			if(is == null)
				return null;
			// The reader uses the platform default charset for the base64 text; the charset of the
			// JSON itself is applied only after decoding.
			InputStreamReader inputreader = new InputStreamReader(is);
			if(inputreader == null) {
				is.close();
				return null;
			}
			BufferedReader bufferreader = new BufferedReader(inputreader);
			if(bufferreader == null) {
				is.close();
				return null;
			}
			String line = "";
			StringBuilder builder = new StringBuilder();
			if(builder == null) {
				is.close();
				return null;
			}
			// readLine strips line endings, so a body wrapped over several lines is joined into
			// one unbroken string before decoding.
			while((line = bufferreader.readLine()) != null) {
				builder.append(line);
			}
			is.close();
			json = builder.toString(); // string analyze
			// A body with no characters, or only line breaks, gives an empty string and returns
			// null without decoding.
			if(json == null || json.length() <= 0)
				return null;
			byte[] encodedata = Base64Coder.decode(json); // base64 decode
			String jsonString = new String(encodedata, "UTF-8");
			return new JSONObject(jsonString); // create json object
		} catch (Exception e) {
			Log.e("com.ralbera.middleware", "KhhHttpJson.java,parse()," +
					"exception occur:" + e.getLocalizedMessage());
			e.printStackTrace();
			return null;
		}
	}

	public JSONObject parse(HttpResponse response,String strCharset) {
		String json = null;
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
			is = entity.getContent(); // get data
			if(is == null)
				return null;

			InputStreamReader inputreader = new InputStreamReader(is);
			if(inputreader == null) {
				is.close();
				return null;
			}

			BufferedReader bufferreader = new BufferedReader(inputreader);
			if(bufferreader == null) {
				is.close();
				return null;
			}

			String line = "";
			StringBuilder builder = new StringBuilder();
			if(builder == null) {
				is.close();
				return null;
			}
			while((line = bufferreader.readLine()) != null) {
				builder.append(line);
			}
			is.close();
			json = builder.toString(); // string analyze
			if(json == null || json.length() <= 0)
				return null;
			byte[] encodedata = Base64Coder.decode(json); // base64 decode
			// An unknown strCharset name makes the String constructor throw
			// UnsupportedEncodingException, and a null name throws as well; the catch turns both
			// into null.
			String jsonString = new String(encodedata, strCharset);
			return new JSONObject(jsonString); // create json object
		} catch (Exception e) {
			Log.e("com.ralbera.middleware", "KhhHttpJson.java,parse(),exception occur:" + e.getLocalizedMessage());
			e.printStackTrace();
			return null;
		}
	}

	public JSONObject parseGzip(HttpResponse response) {
		String json = null;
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
			is = entity.getContent(); // get data
			if(is == null)
				return null;

			// The GZIPInputStream constructor reads the gzip header at once, so a body that is not
			// gzip throws here and the method returns null.
			InputStream gzipis = new GZIPInputStream(is);
			if(gzipis == null)
				return null;
			
			InputStreamReader inputreader = new InputStreamReader(gzipis);
			if(inputreader == null) {
				gzipis.close();
				return null;
			}
			
			BufferedReader bufferreader = new BufferedReader(inputreader);
			if(bufferreader == null) {
				gzipis.close();
				return null;
			}
			
			String line = "";
			StringBuilder builder = new StringBuilder();
			if(builder == null) {
				gzipis.close();
				return null;
			}
			while((line = bufferreader.readLine()) != null) {
				builder.append(line);
			}
			// Closing the gzip stream also closes the entity stream it wraps.
			gzipis.close();
			json = builder.toString(); // string analyze
			if(json == null || json.length() <= 0)
				return null;
			byte[] encodedata = Base64Coder.decode(json); // base64 decode
			String jsonString = new String(encodedata, "UTF-8");
			return new JSONObject(jsonString); // create json object
		} catch (Exception e) {
			Log.e("com.ralbera.middleware", "KhhHttpJson.java,parse()," +
					"exception occur:" + e.getLocalizedMessage());
			e.printStackTrace();
			return null;
		}
	}
}
