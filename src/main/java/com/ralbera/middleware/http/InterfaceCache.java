/*
 * Maps a URL to the path of a local file cached for it.
 */
package com.ralbera.middleware.http;

/**
 * 功能描述：网络资源的本地缓存接口，url对应本地文件路径
 */
public interface InterfaceCache
{
	public boolean add(String url, String path);
	public String get(String url);
}
