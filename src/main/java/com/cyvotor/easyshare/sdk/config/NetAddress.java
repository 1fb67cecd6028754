/*
 * Mutable holder that pairs a host string with a port number.
 */
package com.cyvotor.easyshare.sdk.config;

public class NetAddress {
	/**
	 * ip地址
	 */
	public String host;
	/**
	 * 端口号
	 */
	public int port;
}
