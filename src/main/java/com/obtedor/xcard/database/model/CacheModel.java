/*
 * Serializable record pairing a URL string with a path string.
 */
package com.obtedor.xcard.database.model;

public class CacheModel implements java.io.Serializable {
	private static final long serialVersionUID = 7649811538230924334L;
	public String mUrl = null;
	public String mPath = null;
}
