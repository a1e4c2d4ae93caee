/*
 * Rate-limits calls with two sliding windows, allowing at most three calls per 10 seconds and
 * eight per 60 seconds. check() tests every window first and records the current time in all of
 * them only when all pass, so a refused call uses up no quota.
 */
package com.belrevex.open.fastaccess.channel.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

public class LoginControlUtil {

	private static class Data {
		int limitTimes;
		int timeInterval;
		Queue<Long> queue;

		Data(int timeInterval, int limitTimes) {
			this.timeInterval = timeInterval;
			this.limitTimes = limitTimes;
			queue = new LinkedBlockingDeque<Long>(limitTimes);
		}
	}

	private static Set<Data> set;

	static {
		// 10秒3次，1分钟8次
		set = new HashSet<Data>();
		set.add(new Data(10 * 1000, 3));
		set.add(new Data(60 * 1000, 8));
	}

	public static boolean check() {
		long currentTime = System.currentTimeMillis();

		for (Data data : set) {
			if (!check(currentTime, data)) {
				return false;
			}
		}

		for (Data data : set) {
			updateQueue(currentTime, data);
			printQueue(currentTime, data);
		}

		return true;
	}

	private static void updateQueue(long currentTime, Data data) {
		if (data.queue.size() == data.limitTimes) {
			data.queue.poll();
		}
		data.queue.offer(currentTime);
	}

	/**
	 * Example with the 10-second window: calls at 0, 2 and 4 s fill the queue. At 9 s, the head 0
	 * plus 10000 exceeds 9000, so the call is refused. At 10 s the call is allowed, and
	 * updateQueue drops the 0 s entry.
	 */
	private static boolean check(long currentTime, Data data) {
		// 队列未满，或者队列头的元素已过期
		if (data.queue.size() == data.limitTimes
				&& (data.queue.peek() + data.timeInterval) > currentTime) {
			return false;
		}
		return true;
	}

	private static void printQueue(long currentTime, Data data) {
		SimpleDateFormat format = new SimpleDateFormat("ss");
		StringBuilder builder = new StringBuilder();
		for (Long time : data.queue) {
			builder.append(format.format(new Date(time)) + ",");
		}
		LogUtil.d("ABCC", builder.toString() + " 当前时间:" + format.format(new Date(currentTime)));
	}
}
