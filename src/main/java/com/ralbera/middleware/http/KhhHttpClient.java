/*
 * Wraps one shared DefaultHttpClient, built once with a pooling connection manager and fixed
 * timeouts, and hands it out through a lazily created singleton for GET, HEAD and POST calls.
 * Every request method builds its request, adds headers or credentials, executes it on that same
 * client and returns the raw HttpResponse. It returns null if the client is missing or execution
 * throws. Credentials live in the client's single credentials provider, so whatever get, post or
 * setUserPwdCredentials stores stays in effect for every later request, including postEX and head.
 * Callers must read or consume the returned entity so the pooled connection can be reused.
 */
package com.ralbera.middleware.http;

import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * @ingroup KhhHttpClient_INFO
 * @{
 * @file KhhHttpClient.java
 * @brief 网络协议-网络访问接口
 * @par 功能：http网络请求及获取返回HttpResponse对象
 * @}
 */

public class KhhHttpClient {
	// 1.变量定义
	private static KhhHttpClient mInstance = null;
	/**
	 * Created only in the constructor; every request method returns null while it is null.
	 */
	private DefaultHttpClient mHttpClient = null;
	
	/**
	 * Both values are in milliseconds, as HttpConnectionParams takes them: 90000 allows 90 s to
	 * open a connection, and 180000 allows 180 s without data between reads before a timeout.
	 */
	private static final int KHH_HTTP_CONNECT_TIMEOUT = 90000;
	private static final int KHH_HTTP_SOCKET_TIMEOUT = 180000;
	
	// 2.类的方法定义
	
	protected KhhHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		if(params != null) {
			HttpConnectionParams.setConnectionTimeout(params,
					KHH_HTTP_CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params,
					KHH_HTTP_SOCKET_TIMEOUT);
			// a pooled connection manager: the pool threads share this one client
			mHttpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), params); // create a http
														 // client
		}
	}
	
	/**
	 * @brief 创建http通讯接口类的唯一实例
	 * @return 实例
	 */
	public static KhhHttpClient getInstance() {
		// The first call builds the client and every later call returns that same instance, so all
		// callers share one connection pool and one set of credentials.
		if(mInstance == null) {
			mInstance = new KhhHttpClient();
		}
		return mInstance;
	}
	
	/**
	 * @brief 从指定uri读取数据
	 * @param uri 用于读取数据的uri
	 * @param headers http通讯的头部参数
	 * @return http返回的数据封装
	 */
	public HttpResponse get(String uri, HashMap<String, String> headers) {
		HttpResponse rsp = null;
		if(mHttpClient == null)
			return null;
		HttpGet get = new HttpGet(uri); // create a http get object
		if(get == null)
			return null;
		// add http head parameters for get
		if(headers != null) {
			for (Map.Entry<String, String> header: headers.entrySet()) {
				if(header == null)
					continue;
				get.addHeader(header.getKey(), header.getValue());
			}
		}
		
		try {
			// Any failure, such as a timeout or an unknown host, is logged and becomes a null
			// return, the same result as a setup failure. A non-null response can still carry any
			// status code.
			rsp = mHttpClient.execute(get); // get data
		} catch (Exception e) {
			Log.e("com.ralbera.middleware", "KhhHttpClient.java,get()," +
					"exception occur:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
		return rsp; // return get data
	}
	
	/**
	 * Same as the header-only get, but first stores user and pwd in the client's shared provider
	 * under a scope of any host and any port (-1). They are therefore offered to authentication
	 * challenges from every server on later requests too, until replaced.
	 */
	public HttpResponse get(String uri, String user, String pwd,
			HashMap<String, String> headers) {
		
		HttpResponse rsp = null;
		if(mHttpClient == null)
			return null;
		HttpGet get = new HttpGet(uri);
		if(get == null)
			return null;
		// http auth setting
		Credentials defaultcreds = new UsernamePasswordCredentials(user, pwd);
		mHttpClient.getCredentialsProvider().setCredentials(
				new AuthScope(AuthScope.ANY_HOST, -1), defaultcreds);
		// add http head parameters for get
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				if(header == null)
					continue;
				get.addHeader(header.getKey(), header.getValue());
			}
		}
		
		try {
			rsp = mHttpClient.execute(get);
		} catch (Exception e) {
			Log.e("com.ralbera.middleware", "KhhHttpClient.java,get()," +
					"exception occur:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
		return rsp;
	}
	
	/**
	 * Stores the credentials only for the host of uri, with -1 matching any port. It also puts
	 * preemptiveAuth first in the interceptor chain (index 0), so Basic credentials go out with
	 * the first request rather than after a 401 challenge.
	 */
	public HttpResponse post(String uri, String user, String pwd,
			HttpEntity entity) {
		
		HttpResponse rsp = null;
		if(mHttpClient == null)
			return null;
		HttpPost post = new HttpPost(uri);
		if(post == null)
			return null;
		Credentials defaultcreds = new UsernamePasswordCredentials(user, pwd);
		mHttpClient.getCredentialsProvider().setCredentials(
				new AuthScope(post.getURI().getHost(), -1), defaultcreds);
		mHttpClient.addRequestInterceptor(preemptiveAuth, 0);
		if (entity != null) {
			post.setEntity(entity);
		}
		
		try {
			rsp = mHttpClient.execute(post);
		} catch (Exception e) {
			Log.e("com.ralbera.middleware", "KhhHttpClient.java,post()," +
					"exception occur:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
		return rsp;
	}

	/**
	 * Adds no credentials or headers of its own, but credentials and the interceptor left on the
	 * shared client by earlier post or get calls still apply to this request.
	 */
	public HttpResponse postEX(String uri, HttpEntity entity) {

		HttpResponse rsp = null;
		if (mHttpClient == null)
			return null;
		HttpPost post = new HttpPost(uri);
		if (post == null)
			return null;

		if (entity != null) {
			post.setEntity(entity);
		}

		try {
			rsp = mHttpClient.execute(post);
		} catch (Exception e) {
			Log.e("com.ralbera.middleware", "KhhHttpClient.java,post()," +
					"exception occur:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
		return rsp;
	}

	/**
	 * Mirrors the header-only get with a HEAD request, so the response carries a status and
	 * headers but no body.
	 */
	public HttpResponse head(String uri, HashMap<String, String> headers) {
		HttpResponse rsp = null;
		if(mHttpClient == null)
			return null;
		HttpHead head = new HttpHead(uri);
		if(head == null)
			return null;
		//add http head parameters for head
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				if(header == null)
					continue;
				head.addHeader(header.getKey(), header.getValue());
			}
		}
		try {
			rsp = mHttpClient.execute(head);
		} catch (Exception e) {
			Log.e("com.ralbera.middleware", "KhhHttpClient.java,head()," +
					"exception occur:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
		return rsp;
	}
	
	// http auth setting
	private HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {
		public void process(final HttpRequest request, 
                final HttpContext context) throws HttpException, IOException {
			// Reads the per-request auth state, credentials provider and target host, which the
			// client places in the execution context before interceptors run.
			AuthState authState = (AuthState) context.getAttribute(
					ClientContext.TARGET_AUTH_STATE);
			CredentialsProvider credsProvider = (CredentialsProvider)
					context.getAttribute(ClientContext.CREDS_PROVIDER);
			HttpHost targetHost = (HttpHost) context.getAttribute(
					ExecutionContext.HTTP_TARGET_HOST);
			// if no auth scheme avaliable yet, try to initialize it preemptively
            if (authState.getAuthScheme() == null) {
                // Runs only while no scheme has been chosen for this request. The lookup uses the
                // real host and port, and a scope stored with port -1 matches any port. When
                // credentials are found, a BasicScheme is set so the Authorization header goes out
                // with this request; when none match, the request is sent without it and any
                // challenge is handled as usual.
                AuthScope authScope = new AuthScope(targetHost.getHostName(),
                		targetHost.getPort());
                Credentials creds = credsProvider.getCredentials(authScope);
                if (creds != null) {
                	authState.setAuthScheme(new BasicScheme());
                	authState.setCredentials(creds);
                }
            }
		}
	};
	
	/**
	 * Returns without change when user, pwd or locationurl is null or empty, or when the URL is
	 * malformed. Otherwise it replaces the client's whole credentials provider with a new one that
	 * holds only these credentials, for the URL's host on any port. Credentials stored earlier by
	 * get or post are dropped.
	 */
	public void setUserPwdCredentials(String user, String pwd,
			String locationurl) {
		if((user == null || user.length() <= 0)
				|| (pwd == null || pwd.length() <= 0 )) {
			return;
		}
		
		if(locationurl == null || locationurl.length() <= 0)
			return;
		if(mHttpClient == null)
			return;
		
		URL mUrl;
		try {
			mUrl = new URL(locationurl);
			if(mUrl == null)
				return;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}
		AuthScope authScope = new AuthScope(mUrl.getHost(), -1);
		if(authScope == null)
			return;
		Credentials credentials = new UsernamePasswordCredentials(user, pwd);
		if(credentials == null)
			return;
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		if(credsProvider == null)
			return;
		credsProvider.setCredentials(authScope, credentials);
		mHttpClient.setCredentialsProvider(credsProvider);
	}
}
