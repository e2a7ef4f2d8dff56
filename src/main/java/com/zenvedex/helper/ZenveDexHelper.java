/*
 * Static HTTP front end: get, post and uploadPost prefix a relative path with BASE_URL and send it
 * through one shared AsyncHttpClient. Each response handler is first held in a bounded list. The
 * client is built so every request runs in its own HttpContext, and changePort swaps in a fresh
 * client for later calls.
 */
package com.zenvedex.helper;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.LinkedList;

public class ZenveDexHelper {
	/**
	 * Ends with a slash, so relative paths passed in should not start with one.
	 */
	public final static String BASE_URL = "http://api.example/app/";
	public final static String IMAGE_URL = BASE_URL;
	/**
	 * Static and replaced by changePort, so each call uses whichever client is current at send
	 * time.
	 */
	public static AsyncHttpClient client = newClient();
	// android-async-http 1.4.4 只弱引用回调对象，应答排队等主线程时回调可能已被回收、应答丢失；
	// 留住最近的回调，直到它们的应答早已送达
	private static final LinkedList<AsyncHttpResponseHandler> recentHandlers = new LinkedList<AsyncHttpResponseHandler>();

	/**
	 * Holds a strong reference to each handler. At the 201st handler the oldest one is dropped, so
	 * a handler stays reachable until 200 newer requests are sent. Synchronized because uploadPost
	 * runs off the main thread.
	 */
	private static AsyncHttpResponseHandler keep(AsyncHttpResponseHandler handler) {
		synchronized (recentHandlers) {
			recentHandlers.add(handler);
			if (recentHandlers.size() > 200) {
				recentHandlers.removeFirst();
			}
		}
		return handler;
	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, keep(responseHandler));
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, keep(responseHandler));
	}

	// 轨迹点上传（由后台线程调用）
	public static void uploadPost(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Same path as post, kept as its own entry point for track-point uploads.
		client.post(getAbsoluteUrl(url), params, keep(responseHandler));
	}

	// 请求失败后重新建立连接
	public static void changePort() {
		// Only later calls see the new client; the old one is merely dropped from this field.
		client = newClient();
	}

	// android-async-http 1.4.4 让并发的请求共用一个 HttpContext，一个请求会取到另一个请求刚释放的连接而失败；
	// 每个请求用自己的上下文，共用的那个只作它的父上下文
	private static AsyncHttpClient newClient() {
		return new AsyncHttpClient() {
			@Override
			protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
					String contentType, ResponseHandlerInterface responseHandler, Context context) {
				// The new BasicHttpContext reads attributes through to the shared parent but keeps
				// its own writes, so state set by one request is not seen by another.
				return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
			}
		};
	}

	public static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation: "order/list" is appended directly after BASE_URL's trailing slash.
		return BASE_URL + relativeUrl;
	}
}
