/*
 * Prints a message to standard output.
 */
package com.welnetro.thirdparty;

/**
 * 控制台输出
 */
public class F {
	public static void out(String msg) {
		System.out.println(msg);
	}
}
