/*
 * Picks one handler object for application lifecycle callbacks, built once per process and kept in
 * a static field under a class-wide lock. getInstance reflectively loads the class named after the
 * packaged channel and falls back to OldProcessApplicationImpl when that fails. A loaded handler
 * that reports true from isInheritedChannelApplication is swapped for VoidApplicationImpl. The
 * callback methods do nothing by default, so a subclass forwards only the events it overrides.
 */
package com.belrevex.open.fastaccess.channel.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 不同渠道的application接管类入口
 * 
 */
public abstract class AbstractApplicationImpl {

	/**
	 * Set on the first getInstance call and never cleared, so later calls return the same object
	 * even when given a different Application.
	 */
	private static AbstractApplicationImpl mInstance;

	/**
	 * Builds the class name from the packaged channel, e.g. channel "xyz" loads
	 * com.belrevex.open.fastaccess.channel.impl.xyz.AccessChannelApplication. Any failure falls back
	 * to OldProcessApplicationImpl, including a missing class, a failing constructor or an
	 * unparsable channel config.
	 */
	public static AbstractApplicationImpl getInstance(Application app) {
		// Locking on the class makes two threads that race on the first call build only one
		// instance.
		synchronized (AbstractApplicationImpl.class) {
			if (mInstance == null) {
				try {
					mInstance = (AbstractApplicationImpl) Class
							.forName(
									"com.belrevex.open.fastaccess.channel.impl."
											+ OldProcessApplicationImpl
													.getBuildPackageInfo(app)
													.getPackageChannel()
											+ ".AccessChannelApplication")
							.getConstructor().newInstance();

					// An exception thrown here is caught below as well, so the result is then
					// OldProcessApplicationImpl and not the loaded channel class.
					if (mInstance.isInheritedChannelApplication(app)) {
						mInstance = new VoidApplicationImpl();
					}
				} catch (Exception e) {
					mInstance = new OldProcessApplicationImpl();
				}
			}
			return mInstance;
		}
	}

	/**
	 * Subclasses override only the callbacks they need; these defaults do nothing.
	 */
	public void attachBaseContext(Application app, Context base) {
	}

	public void onApplicationCreate(Application app) {
	}

	public void onApplicationTerminate(Application app) {
	}

	/**
	 * 返回true表示渠道的application已由游戏自行继承，此时改用空实现，不再接管回调
	 */
	public abstract boolean isInheritedChannelApplication(Application app);

	/**
	 * Overrides no callback, so every lifecycle event it receives is dropped.
	 */
	private static class VoidApplicationImpl extends AbstractApplicationImpl {

		public boolean isInheritedChannelApplication(Application app) {
			return false;
		}

	}

	/** 方便渠道增加配置变化消息的回调 */
	public void onConfigurationChanged(Application app, Configuration config) {
	}
}
