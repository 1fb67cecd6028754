/*
 * Puts a WifiConfiguration into static IP mode with a random host address on a /24 network.
 * assignStaticIp appends a random last octet to the given prefix and takes the same first three
 * octets ending in .1 as the gateway. Through reflection on hidden fields it then sets, in order,
 * the assignment mode, the link address, the default route and the DNS server. Any exception stops
 * the remaining steps and is only logged, so earlier changes to the config stay applied.
 */
package com.cyvotor.easyshare.sdk.factory;

import android.net.wifi.WifiConfiguration;
import android.util.Log;

import com.cyvotor.easyshare.sdk.log.TransferLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * 自连接分配静态 IP
 */
public class WifiStaticIp {

    /**
     * 自连接分配静态 IP
     *
     * @param config 连接配置
     * @param ip     预分配的 IP 前缀
     */
    @SuppressWarnings("deprecation")
    public static void assignStaticIp(WifiConfiguration config, String ip) {
        // generate a random IP
        int[] ipArray = new int[1];
        // Math.random() lies in [0,1), so the cast gives a whole number from 2 to 254; the
        // caller's ip prefix is expected to end with a dot.
        ipArray[0] = (int) (Math.random() * 253d + 2d);
        ip += ipArray[0];
        TransferLogger.error("----- Static IP: " + ip);

        try {
            InetAddress addr = InetAddress.getByName(ip);
            int ipInt = ipToInt(addr);
            // ipToInt puts the first octet in the low byte, so masking after shifts of 0, 8 and 16
            // bits reads octets one to three. For an address A.B.C.D the gateway becomes A.B.C.1.
            String gateway = (ipInt & 0xff) + "." + (ipInt >> 8 & 0xff) + "." + (ipInt >> 16 & 0xff) + ".1";

            setIpAssignment("STATIC", config);
            // Prefix length 24 matches a gateway built from the first three octets, and the same
            // gateway also becomes the only DNS server.
            setLinkAddress(addr, 24, config);
            setRoute(InetAddress.getByName(gateway), config);
            setDnsServers(InetAddress.getByName(gateway), config);
            TransferLogger.error("----- Static IP: " + ip + " --- DNS: " + gateway);
        } catch (Exception e) {
            TransferLogger.error(Log.getStackTraceString(e));
        }
    }


    /**
     * Packs an IPv4 address little-endian, with byte 0 in bits 0-7 and byte 3 in bits 24-31. IPv6
     * input throws IllegalArgumentException, which assignStaticIp catches.
     */
    private static int ipToInt(final InetAddress addr) {
        byte[] addrBytes;
        int addrInt;
        addrBytes = addr.getAddress();

        if (addrBytes.length != 4) {
            throw new IllegalArgumentException("Not an IPv4 address");
        }

        addrInt = (((int) addrBytes[3] & 0xff) << 24)
                | (((int) addrBytes[2] & 0xff) << 16)
                | (((int) addrBytes[1] & 0xff) << 8)
                | ((int) addrBytes[0] & 0xff);

        return addrInt;
    }


    /* ********************************************************
     * HELPER METHODS
     * ******************************************************** */

    private static void setIpAssignment(String assign, WifiConfiguration wifiConf)
            throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
        setEnumField(wifiConf, assign, "ipAssignment");
    }


    /**
     * Looks up a public field by name, inherited ones included, and sets it to the enum constant
     * of the field's type that matches value. An unknown constant name throws
     * IllegalArgumentException.
     */
    private static void setEnumField(Object obj, String value, String name)
            throws SecurityException, NoSuchFieldException,
                   IllegalArgumentException, IllegalAccessException {
        Field f = obj.getClass().getField(name);
        f.set(obj, Enum.valueOf((Class<Enum>) f.getType(), value));
    }


    private static Object getField(Object obj, String name)
            throws SecurityException, NoSuchFieldException,
                   IllegalArgumentException, IllegalAccessException {
        Field f = obj.getClass().getField(name);
        return f.get(obj);
    }

    /**
     * Unlike getField, this reads a field declared directly on the object's runtime class, private
     * ones included, by making it accessible first.
     */
    private static Object getNDeclaredField(Object obj, String name)
            throws SecurityException, NoSuchFieldException,
                   IllegalArgumentException, IllegalAccessException {
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(obj);
    }


    /**
     * 分配静态 IP 到连接
     *
     * @param inetAddr     IP地址
     * @param prefixLength 路由前缀长度
     * @param wifiConf     连接配置
     */
    @SuppressWarnings("unchecked")
    private static void setLinkAddress(InetAddress inetAddr, int prefixLength, WifiConfiguration wifiConf)
            throws IllegalAccessException, IllegalArgumentException,
            ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, InstantiationException,
            NoSuchFieldException {
        // A null linkProperties skips only this step, and the remaining steps in assignStaticIp
        // still run.
        Object linkProperties = getField(wifiConf, "linkProperties");
        if (linkProperties == null) {
            return;
        }

        Class<?> laClass = Class.forName("android.net.LinkAddress");
        Constructor laConstructor = laClass.getConstructor(new Class[]{InetAddress.class, int.class});
        Object linkAddress = laConstructor.newInstance(inetAddr, prefixLength);

        // clear linkAddresses
        ArrayList<Object> linkAddresses = (ArrayList<Object>) getNDeclaredField(linkProperties, "mLinkAddresses");
        // Clearing the list before adding leaves the new address as the only one on the link.
        linkAddresses.clear();
        linkAddresses.add(linkAddress);
    }

    @SuppressWarnings("unchecked")
    private static void setRoute(InetAddress gateway, WifiConfiguration wifiConf)
            throws ClassNotFoundException, SecurityException,
            NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException, NoSuchMethodException,
            InstantiationException, InvocationTargetException {
        Object linkProperties = getField(wifiConf, "linkProperties");
        if (linkProperties == null) {
            return;
        }

        Class<?> routeInfoClass = Class.forName("android.net.RouteInfo");
        Constructor<?> mConstructor = routeInfoClass.getConstructor(new Class[]{InetAddress.class});
        Object defaultRoute = mConstructor.newInstance(gateway);

        // mRoutes is an ArrayList object
        ArrayList<Object> routes = (ArrayList<Object>) getNDeclaredField(linkProperties, "mRoutes");
        // All existing routes are replaced by one route through the gateway.
        routes.clear();
        routes.add(defaultRoute);
    }


    @SuppressWarnings("unchecked")
	private static void setDnsServers(InetAddress dns, WifiConfiguration wifiConf)
            throws IllegalArgumentException, IllegalAccessException,
            SecurityException, NoSuchFieldException {

        Object linkProperties = getField(wifiConf, "linkProperties");
        if (linkProperties == null) {
            return;
        }

        ArrayList<Object> dnses = (ArrayList<Object>) getNDeclaredField(linkProperties, "mDnses");
        // The DNS list is emptied, so the gateway becomes the only resolver.
        dnses.clear();
        dnses.add(dns);

    }

}
