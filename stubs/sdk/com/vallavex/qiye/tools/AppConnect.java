// Stand-in for an ad SDK's entry point (com.vallavex.qiye.tools.AppConnect): it connects to nothing and shows no ads.
package com.vallavex.qiye.tools;

import android.content.Context;

public class AppConnect {
	private static AppConnect instance;

	public static AppConnect getInstance(Context context, String userId) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}
}
