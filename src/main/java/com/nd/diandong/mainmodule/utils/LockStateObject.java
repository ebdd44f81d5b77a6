/*
 * Zero-length array shared as a common monitor for synchronized blocks.
 */
package com.nd.diandong.mainmodule.utils;

/**
 * 用作同步锁的静态对象
 *
 */
public class LockStateObject {
	public static byte[] lock = new byte[0];
}
