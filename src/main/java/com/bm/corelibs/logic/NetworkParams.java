/*
 * Mutable holder for one request, built with chained setters that each return this; BaseLogic
 * reads it through the getters when doPost runs. One instance can be reused for several requests,
 * so resetAll clears the form and nulls the other fields before the next one is built.
 */
package com.bm.corelibs.logic;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次请求的参数：表单参数、地址、监听和返回数据的类型。
 */
public class NetworkParams<T> {

	private Map<String, String> params = new HashMap<String, String>();
	private String url;
	private BaseLogic.NListener<T> listener;
	private Class<T> baseClass;

	public NetworkParams<T> resetAll() {
		params.clear();
		url = null;
		listener = null;
		baseClass = null;
		return this;
	}

	public NetworkParams<T> addParam(String key, String value) {
		// A repeated key replaces the earlier value.
		params.put(key, value);
		return this;
	}

	public NetworkParams<T> setUrl(String url) {
		this.url = url;
		return this;
	}

	public NetworkParams<T> setListener(BaseLogic.NListener<T> listener) {
		this.listener = listener;
		return this;
	}

	public NetworkParams<T> setBaseClass(Class<T> baseClass) {
		this.baseClass = baseClass;
		return this;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String getUrl() {
		return url;
	}

	public BaseLogic.NListener<T> getListener() {
		return listener;
	}

	public Class<T> getBaseClass() {
		return baseClass;
	}
}
