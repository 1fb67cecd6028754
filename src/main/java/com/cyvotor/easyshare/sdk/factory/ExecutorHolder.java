/*
 * Creates one cached thread pool lazily on the first getExecutor call and returns that same pool
 * on every later call.
 */
package com.cyvotor.easyshare.sdk.factory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
	private static ExecutorService executor;

	public static ExecutorService getExecutor() {
		if (executor == null)
			executor = Executors.newCachedThreadPool();
		return executor;
	}
}
