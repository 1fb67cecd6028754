/*
 * Serializable description of a remote peer; equals and hashCode both treat kind and deviceId as
 * its identity.
 */
package com.cyvotor.easyshare.sdk.config;

import java.io.Serializable;

public class PeerInfo implements Serializable {
	private static final long serialVersionUID = -1515757171947300547L;

	/**
	 * 对端标识：设备id
	 */
	public String deviceId;
	/**
	 * 对端名称：设备别名
	 */
	public String deviceName;

	/**
	 * 对端地址
	 */
	public String address;

	/**
	 * 对端应用名称
	 */
	public String appName;


	/**
	 * 对端类型
	 */
	public static final int KIND_MOBILE = 1;
	public int kind = KIND_MOBILE;

	/**
	 * A kind of 0 on either side makes two distinct instances unequal, even with identical fields,
	 * so only the same reference matches. deviceName, address and appName are ignored, and two
	 * null deviceIds count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (o instanceof PeerInfo) {
			PeerInfo info = (PeerInfo) o;
			if (this.kind == 0 || info.kind == 0) {
				return false;
			}

			return this.kind == info.kind
					&& (this.deviceId == null ? info.deviceId == null : this.deviceId.equals(info.deviceId));
		}
		return false;
	}

	@Override
	public int hashCode() {
		return 31 * kind + (deviceId == null ? 0 : deviceId.hashCode());
	}

}
