/*
 * Network settings kept as public static non-final fields, so any code may reassign them at
 * runtime.
 */
package com.cyvotor.easyshare.sdk.factory;

public class NetworkConfig {
    public static int timeoutMillis = 5000;
    public static String multicastAddress = "239.7.8.9";
    public static int multicastPort = 9876;
    //发现设备阶段超时时间
    public static int discoveryTimeout = 3000;
    //同时连接的最大设备数
    public static int maxConnections = 100;
}
