/*
 * Builds request URLs from KeyAndValueParameters and computes a signature over sorted name-value
 * pairs.
 */
package com.welnetro.thirdparty;

import com.vallavex.qiye.util.CommonTool;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 地址编码与签名工具
 */
public class Tools {
	/**
	 * baseUrl?k1=v1&k2=v2，值经过URL编码
	 */
	public static String encodeUrl(String baseUrl, KeyAndValueParameters p) {
		// A null value is sent as empty. If encoding throws, the key and = are already appended,
		// so that pair goes out with no value. Example: keys x and y with values "a b" and null
		// give base?x=a+b&y=.
		StringBuffer sb = new StringBuffer(baseUrl);
		for (int i = 0; i < p.keys.size(); i++) {
			sb.append(i == 0 ? "?" : "&");
			sb.append(p.keys.get(i)).append("=");
			try {
				sb.append(URLEncoder.encode(p.values.get(i) == null ? "" : p.values.get(i), "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 人人签名：参数按名称排序后拼接 k=v，再加上 secret 做md5
	 */
	public static String getRR_sig(List<NameValuePair> params, String secret) {
		// Sorts a copy, leaving the caller's list in its order. Names compare by String.compareTo,
		// so uppercase sorts before lowercase, and a null name throws.
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			public int compare(NameValuePair a, NameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuffer sb = new StringBuffer();
		for (NameValuePair nvp : sorted) {
			// Pairs are joined with no separator, e.g. b=2 and a=1 give a=1b=2 before the secret
			// is appended.
			sb.append(nvp.getName()).append("=").append(nvp.getValue());
		}
		sb.append(secret);
		return CommonTool.getMD5Str(sb.toString());
	}
}
