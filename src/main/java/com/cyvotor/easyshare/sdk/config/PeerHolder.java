package com.cyvotor.easyshare.sdk.config;

public final class PeerHolder {
    /**
	 * 当前接连的
	 */
	public static PeerInfo current;

	/**
	 * Replaces the current peer with a new object. Kind is always KIND_MOBILE and appName stays
	 * null.
	 */
	public static void setCurrent(String address, String deviceId, String deviceName) {
		PeerInfo info = new PeerInfo();
		info.address = address;
		info.kind = PeerInfo.KIND_MOBILE;
		info.deviceId = deviceId;
		info.deviceName = deviceName;
		PeerHolder.current = info;
	}

	/**
	 * This app's own identity on the network: 1 for a phone, 2 for an HTC phone.
	 */
	public static class AppInfo {
		public static int deviceType = 1;
	}
}
