/*
 * Turns HttpTask's status-and-text result into a typed success or error callback, and exposes the
 * task's settings as chainable setters. getInstance builds the adapter, and the caller then
 * configures it and calls execute. The body is parsed as a ReturnValue: on success its value is
 * converted to the callback's type, otherwise its desc and code become a BelrevexException.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.ReturnValue;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;

public class BelrevexHttpTaskWrapper {
	private HttpTask task;

	public BelrevexHttpTaskWrapper(Activity activity, AsyncHttpResponse response) {
		task = new HttpTask(activity, response);
	}

	public void execute() {
		task.execute();
	}

	public static <T> BelrevexHttpTaskWrapper getInstance(Activity activity, final BelrevexHttpResponse<T> response) {
		return new BelrevexHttpTaskWrapper(activity, new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				try {
					// Only status 1 means the request completed. Other statuses carry an error
					// text and become a NETWORK_EXCEPTION, as does any exception thrown while
					// parsing or inside onSuccess itself.
					if (1 != status) {
						// 返回数据 请求网络异常
						response.onError(new BelrevexException(msg, BelrevexException.NETWORK_EXCEPTION));
						return;
					}
					LogUtil.d(msg);

					// 取回调onSuccess的参数类型，用于解析value
					Type type = null;
					// Only methods declared on the concrete response class are seen. An anonymous
					// BelrevexHttpResponse<User> declares onSuccess(User) and a synthetic bridge
					// onSuccess(Object), and skipping the bridge yields User. An onSuccess that is
					// only inherited leaves type null.
					Method[] methods = response.getClass().getDeclaredMethods();
					for (Method method : methods) {
						if (method.getName().equals("onSuccess") && !method.isBridge()) {
							type = method.getGenericParameterTypes()[0];
							break;
						}
					}

					ReturnValue returnValue = JSON.parseObject(msg, ReturnValue.class);
					if (returnValue.isSuccess()) {
						// Serializing the untyped value back to JSON and parsing it again turns it
						// into that generic type.
						Object object = JSON.parseObject(JSON.toJSONString(returnValue.getValue()), type);

						// 返回sdk
						response.onSuccess((T) object);
					} else {
						// 返回错误信息
						response.onError(new BelrevexException(returnValue.getDesc(), returnValue.getCode()));
					}
				} catch (Exception e) {
					response.onError(new BelrevexException(e, BelrevexException.NETWORK_EXCEPTION));
				}
			}
		});
	}

	/**
	 * Each setter forwards to the task and returns this, so call them before execute.
	 */
	public BelrevexHttpTaskWrapper setParams(Map<String, String> params) {
		task.setParams(params);
		return this;
	}

	public BelrevexHttpTaskWrapper setParams(String params) {
		task.setParams(params);
		return this;
	}

	public BelrevexHttpTaskWrapper setUrl(String url) {
		task.setUrl(url);
		return this;
	}

	public BelrevexHttpTaskWrapper setTimeout(int readTimeout, int connectTimeout) {
		task.setTimeout(readTimeout, connectTimeout);
		return this;
	}

	public BelrevexHttpTaskWrapper setRetiesTimes(int times) {
		task.setRetiesTimes(times);
		return this;
	}

	public BelrevexHttpTaskWrapper setHeaders(Map<String, String> headers) {
		task.setHeaders(headers);
		return this;
	}

	public BelrevexHttpTaskWrapper setPut() {
		task.setPut();
		return this;
	}

	public BelrevexHttpTaskWrapper setDELETE() {
		task.setDELETE();
		return this;
	}

	public BelrevexHttpTaskWrapper setHttps(boolean https) {
		task.setHttps(https);
		return this;
	}

	public BelrevexHttpTaskWrapper setPost(boolean post) {
		task.setPost(post);
		return this;
	}

	public BelrevexHttpTaskWrapper setShowProgressDialog(boolean isShowProgressDialog) {
		task.setShowProgressDialog(isShowProgressDialog);
		return this;
	}
}
