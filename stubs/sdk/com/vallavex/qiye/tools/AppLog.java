// Stand-in for an ad SDK's logging switch (com.vallavex.qiye.tools.AppLog): logs nothing.
package com.vallavex.qiye.tools;

public class AppLog {
	public static void enableLogging(boolean enable) {
	}
}
