/*
 * Installs itself as the process-wide default uncaught exception handler and keeps the previous
 * default. On a crash it first runs a handler supplied by the caller, waits half a second, and
 * then passes the crash to the previous default.
 */
package com.belrevex.open.fastaccess.channel.crash;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序.
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	/**
	 * Supplied through init; if it is null or throws, the error is logged and the default handler
	 * still runs.
	 */
	private Thread.UncaughtExceptionHandler customeCrashHandler;

	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/** 程序的Context对象 */
	private Context mContext;

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		synchronized (CrashHandler.class) {

			if (instance == null) {
				instance = new CrashHandler();
			}
			return instance;
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context, Thread.UncaughtExceptionHandler customeHandler) {
		mContext = context;
		// This must be read before the next line; otherwise it would capture this object, and
		// uncaughtException would call itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.customeCrashHandler = customeHandler;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {

		LogUtil.i("native oncrash");
		try {
			customeCrashHandler.uncaughtException(thread, ex);
			// The pause is skipped when the custom handler throws, since control jumps straight to
			// the catch.
			Thread.sleep(500);
		} catch (Exception e) {
			LogUtil.w("customeCrashHandler.uncaughtException occured exception,msg:"
					+ e.getMessage());
		}
		// 交给系统默认的异常处理器处理
		mDefaultHandler.uncaughtException(thread, ex);
	}
}
