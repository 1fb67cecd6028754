/*
 * Converts objects to and from bytes with standard Java serialization; both methods log through
 * TransferLogger and return null on any failure.
 */
package com.cyvotor.easyshare.sdk.factory;

import android.util.Log;

import com.cyvotor.easyshare.sdk.log.TransferLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Serializer {
	/**
	 * An object that is not Serializable makes writeObject throw, which leads to a null return
	 * that callers must check for.
	 */
	public static byte[] serialize(Object obj) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);
			byte[] out = bo.toByteArray();
			bo.close();
			oo.close();
			return out;
		} catch (Exception e) {
			TransferLogger.debug("对象序列化失败。");
			return null;
		}
	}

	/**
	 * A null result means either a failure or bytes that encoded a null object; on failure the
	 * stack trace is logged first.
	 */
	public static Object deserialize(byte[] bytes) {
		try {
			ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
			ObjectInputStream oi = new ObjectInputStream(bi);
			Object obj = oi.readObject();
			bi.close();
			oi.close();
			return obj;
		} catch (Exception e) {
			TransferLogger.error(Log.getStackTraceString(e));
			TransferLogger.debug("对象反序列化失败。");
			return null;
		}
	}
}
