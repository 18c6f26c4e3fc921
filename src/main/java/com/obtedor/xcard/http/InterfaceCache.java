/*
 * Narrows the middleware cache contract to adding, looking up and deleting URL-to-local-path
 * entries.
 */
package com.obtedor.xcard.http;

public interface InterfaceCache extends com.ralbera.middleware.http.InterfaceCache {
	abstract boolean add(String url, String path);
	abstract String get(String url);
	abstract void del(String url);
}
