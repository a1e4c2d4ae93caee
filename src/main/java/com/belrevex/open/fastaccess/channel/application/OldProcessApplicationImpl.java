/*
 * Reads channel_config.json from the app's assets into a BuildPackageInfo and, on each lifecycle
 * callback, compares the channel name against fixed strings and calls static hook methods on
 * channel classes through reflection. Each callback parses the asset file again, because nothing
 * is cached. Every hook's lookup or invocation failure turns into a RuntimeException that carries
 * the channel name. The if blocks are independent, so one channel name can fire several hooks in
 * source order.
 */
package com.belrevex.open.fastaccess.channel.application;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.sdk.common.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class OldProcessApplicationImpl extends AbstractApplicationImpl {

	/**
	 * Any failure to open or read the asset falls back to Constants.defaultJsonConfig; only a
	 * failure to parse the JSON is rethrown.
	 */
	public static BuildPackageInfo getBuildPackageInfo(Context context) {
		String json = null;
		try {
			AssetManager am = context.getAssets();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					am.open("channel_config.json"), "utf-8"));
			StringBuilder build = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				// Line breaks are dropped while joining, so the parser sees the whole file as one
				// line.
				build.append(line);
			}
			br.close();
			json = build.toString();
		} catch (Exception e) {
			json = Constants.defaultJsonConfig;
		}
		try {
			return JSON.parseObject(json, BuildPackageInfo.class);
		} catch (Exception e) {
			throw new RuntimeException("自定义application处理 failed", e);
		}
	}

	/**
	 * A null channel info makes the call chain throw, and that error is wrapped like any other.
	 */
	private static String getChannelName(Context context) {
		try {
			return getBuildPackageInfo(context).getChannelInfo().getChannel();
		} catch (Exception e) {
			throw new RuntimeException("自定义application处理 failed", e);
		}
	}

	// 获取豌豆荚的游戏api
	public static Object getWandouGamesApi() {
		String channel = "wandoujia";
		Object api = null;
		try {
			api = invokeOnApplicationMethod(channel,
					"com.belrevex.open.fastaccess.channel.impl.wandoujia.MarioPluginApplication",
					"getWandouGamesApi", null);
		} catch (Exception e) {
			Log.i("fastaccess", "getWandouGamesApi failed", e);
		}
		return api;
	}

	private static Object invokeOnApplicationMethod(String channel,
			String className, String methodName, Class<?>[] parameterTypes,
			Object... args) {
		try {
			Class clazz = Class.forName(className);
			// The Class object is passed as the receiver, which invoke ignores only for static
			// methods, so every target must be static; an instance method fails with
			// IllegalArgumentException and is wrapped below.
			return clazz.getMethod(methodName, parameterTypes).invoke(clazz,
					args);
		} catch (Exception e) {
			// This also wraps exceptions thrown by the hook itself, which arrive as
			// InvocationTargetException.
			throw new RuntimeException(channel + "自定义application处理 failed", e);
		}
	}

	private static boolean isIntegration_Sms(Context context) {
		try {
			// extendInfo is itself a JSON string inside the config; getBooleanValue gives false
			// when the integration_Sms key is absent.
			return JSON.parseObject(
					getBuildPackageInfo(context).getChannelInfo()
							.getExtendInfo()).getBooleanValue(
					"integration_Sms");
		} catch (Exception e) {
			throw new RuntimeException("自定义application处理 failed", e);
		}
	}

	@Override
	public void attachBaseContext(Application app, Context base) {
		// The config is read through base here, not through app.
		String channel = getChannelName(base);
		// Because && binds tighter than ||, this means mmarket OR (SMS flag AND a name ending in
		// _offline); for example, "foo_offline" with integration_Sms true also runs the mmarket
		// hook. The flag is read only when the name is not mmarket.
		if ("mmarket".equalsIgnoreCase(channel)
				|| isIntegration_Sms(app) && channel.endsWith("_offline")) {
			invokeOnApplicationMethod(
					channel,
					"com.belrevex.open.fastaccess.channel.impl.mmarket.MyTestApplication",
					"attachBaseContext0",
					new Class[] { Application.class, Context.class }, app, base);
		}
		if ("kaopu".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,
					"com.belrevex.open.fastaccess.channel.impl.kaopu.KaopuCusApp",
					"attachBaseContext0", new Class[] { Context.class }, base);
		}

		if ("wandoujia".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,
					"com.belrevex.open.fastaccess.channel.impl.wandoujia.MarioPluginApplication",
					"attachBaseContext0", new Class[] { Context.class }, base);
		}
	}

	@Override
	public boolean isInheritedChannelApplication(Application app) {
		return false;
	}

	@Override
	public void onApplicationCreate(Application app) {
		String channel = getChannelName(app);
		// This target is outside the channel impl package, and its method is named onAppCreate.
		if ("aiwangyou".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,
					"com.bp.sdkplatform.application.BPApplication",
					"onAppCreate", new Class[] { Context.class }, app);
		}

		if ("baidu".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,
					"com.belrevex.open.fastaccess.channel.impl.baidu.BAIDUCustomProcess",
					"onCreate", new Class[] { Application.class }, app);
		}

		if ("wandoujia".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,
					"com.belrevex.open.fastaccess.channel.impl.wandoujia.MarioPluginApplication",
					"onCreate", new Class[] { Context.class }, app);
		}

		if ("mumayi".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,
					"com.belrevex.open.fastaccess.channel.impl.mumayi.MUMAYICustomProcess",
					"onCreate", new Class[] { Application.class }, app);
		}

		if ("kaopu".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,
					"com.belrevex.open.fastaccess.channel.impl.kaopu.KaopuCusApp",
					"onCreate", new Class[] { Application.class }, app);
		}

		// For an _offline channel with the SMS flag set, both this unipay hook and the ydpay hook
		// below run, in that order.
		if ("unipay".equalsIgnoreCase(channel)
				|| isIntegration_Sms(app) && channel.endsWith("_offline")) {
			invokeOnApplicationMethod(channel,
					"com.belrevex.open.fastaccess.channel.impl.unipay.ApplicationProcess",
					"onCreate", new Class[] { Application.class }, app);
		}
		if ("ydpay".equalsIgnoreCase(channel)
				|| isIntegration_Sms(app) && channel.endsWith("_offline")) {
			invokeOnApplicationMethod(channel,
					"com.belrevex.open.fastaccess.channel.impl.ydpay.MyTestApplication",
					"onCreate", new Class[] { Application.class }, app);
		}

		// With the SMS flag, "amigo_offline" runs the unipay and ydpay hooks first and then this
		// one.
		if ("amigo_offline".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,
					"com.belrevex.open.fastaccess.channel.impl.amigo_offline.AmigoApplication",
					"onCreate", new Class[] { Application.class }, app);
		}

		if ("qmdy".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,
					"com.belrevex.open.fastaccess.channel.impl.qmdy.QMDYApplication",
					"onCreate", new Class[] { Application.class }, app);
		}

		// The tt hook uses onAppCreate, not onCreate.
		if ("tt".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,
					"com.belrevex.open.fastaccess.channel.impl.tt.TTApplication",
					"onAppCreate", new Class[] { Application.class }, app);
		}

	}

	@Override
	public void onApplicationTerminate(Application app) {
		String channel = getChannelName(app);
		// aiwangyou is the only channel that receives the terminate event.
		if ("aiwangyou".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,
					"com.bp.sdkplatform.application.BPApplication",
					"onAppTerminate", new Class[] { Context.class }, app);
		}
	}

	@Override
	public void onConfigurationChanged(Application app, Configuration config) {
		String channel = getChannelName(app);
		// kaopu is the only channel that receives configuration changes, and its hook takes only
		// the Configuration.
		if ("kaopu".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,
					"com.belrevex.open.fastaccess.channel.impl.kaopu.KaopuCusApp",
					"onConfigurationChanged0",
					new Class[] { Configuration.class }, config);
		}
	}

}
