/*
 * Creates one fixed pool of five worker threads on the first getPool call and returns that same
 * pool to every later caller. The method is synchronized so two first calls cannot build two
 * pools. Threads are named with a counter that starts at 1.
 */
package com.pelranex.clan.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 共用的后台线程池(网络请求)
 * */
public class ThreadManager {

	private static final int POOL_SIZE = 5;

	private static ExecutorService pool;

	public static synchronized ExecutorService getPool() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
				private final AtomicInteger count = new AtomicInteger(1);

				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "clan-pool-" + count.getAndIncrement());
					// 守护线程，不阻止进程退出
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return pool;
	}
}
