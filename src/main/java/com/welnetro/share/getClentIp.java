package com.welnetro.share;

import com.vallavex.qiye.util.CommonTool;

/**
 * 本机IP，腾讯接口的clientip参数
 */
public class getClentIp {
	public static String GetHostIp() {
		String ip = CommonTool.getIp();
		return ip == null ? "127.0.0.1" : ip;
	}
}
