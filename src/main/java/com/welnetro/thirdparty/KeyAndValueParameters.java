/*
 * Parallel key and value lists that add grows together, so index i pairs them; Tools.encodeUrl
 * reads them in insertion order.
 */
package com.welnetro.thirdparty;

import java.util.ArrayList;
import java.util.List;

/**
 * 有序的键值对参数
 */
public class KeyAndValueParameters {
	List<String> keys = new ArrayList<String>();
	List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}
}
