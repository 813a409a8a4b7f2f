/*
 * Builds and sends one Volley form POST from the current NetworkParams: the caller fills them
 * through edit(), then doPost takes url, form, listener and result class into a request and adds
 * it to RequestManager's shared queue. The body is decoded with the response charset, UTF-8 if
 * none is given, parsed by Gson into baseClass and handed to onResponse. Decoding or parse
 * failures arrive at onErrResponse as a ParseError, like network errors. RequestManager.init must
 * already have run.
 */
package com.bm.corelibs.logic;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bm.corelibs.http.RequestManager;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求逻辑：edit() 取得当前参数，doPost() 以表单 POST 发送，
 * 返回的 JSON 由 Gson 解析为 baseClass，并在主线程回调监听。
 */
public class BaseLogic<T> {

	public interface NListener<T> {
		void onResponse(T t);

		void onErrResponse(VolleyError error);
	}

	private NetworkParams<T> params = new NetworkParams<T>();

	public NetworkParams<T> edit() {
		return params;
	}

	public void setParams(NetworkParams<T> params) {
		this.params = params;
	}

	public void doPost() {
		final NetworkParams<T> p = params;
		// The form is copied here, so changes to the params after doPost do not alter this
		// request's body.
		final Map<String, String> form = new HashMap<String, String>(p.getParams());
		final NListener<T> listener = p.getListener();
		Request<T> request = new Request<T>(Request.Method.POST, p.getUrl(), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onErrResponse(error);
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return form;
			}

			@Override
			protected Response<T> parseNetworkResponse(NetworkResponse response) {
				try {
					String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
					return Response.success(new Gson().fromJson(json, p.getBaseClass()),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				} catch (RuntimeException e) {
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(T response) {
				if (listener != null) {
					listener.onResponse(response);
				}
			}
		};
		// Caching is off, so every call goes to the network instead of returning a stored reply.
		request.setShouldCache(false);
		RequestManager.getRequestQueue().add(request);
	}
}
