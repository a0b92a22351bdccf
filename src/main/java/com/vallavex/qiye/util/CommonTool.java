/*
 * Static helpers shared across the app for networking, local preferences, advertisement id
 * history, dialogs, sharing and date text. Network fetches go through the application's shared
 * HTTP client and return either the response body or one of four marker strings, which
 * checkReturnValue, judgeNetworkError and dealNetworkError then recognise. Preferences are keyed
 * by a file name plus a key, and login state, device id and config flags all live there. Pushed
 * advertisement ids are compared against an append-only comma-prefixed text file, which
 * getAdvertise reads, saveHistoryId extends and handlerExceed trims.
 */
package com.vallavex.qiye.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallavex.qiye.model.Advertise;
import com.vallavex.qiye.receiver.AlarmReceiver;
import com.vallavex.qiye.syzx.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonTool {

	/**
	 * Marker values returned in place of a response body, so every network caller must test for
	 * these four strings before treating a result as data.
	 */
	public static final String NETWORK_NOT_CONNECT_TIP = "NETWORK_NOT_CONNECT";
	public static final String NETWORK_ERROR_TIP = "NETWORK_ERROR";
	public static final String NETWORK_TIMEOUT_TIP = "NETWORK_TIMEOUT";
	public static final String NETWORK_SOTIMEOUT_TIP = "NETWORK_SOTIMEOUT";

	public static String getTimePassed(Date pushTime) {
		if (pushTime == null) {
			return "";
		}

		Date currentTime = new Date();
		long timeDiff = currentTime.getTime() - pushTime.getTime();

		// Whole days, then leftover hours and minutes, are taken from the millisecond difference
		// by integer division. For 90 minutes the day count is 0, the hour count is 1 and the
		// minute count is 90 - 60 = 30.
		long timeDiffDay = timeDiff / (24 * 60 * 60 * 1000);
		long timeDiffHour = (timeDiff / (60 * 60 * 1000) - timeDiffDay * 24);
		long timeDiffMinute = ((timeDiff / (60 * 1000)) - timeDiffDay * 24 * 60 - timeDiffHour * 60);

		StringBuffer resultTime = new StringBuffer("");
		// Branches run from the largest unit down, so the first match wins. 40 minutes gives hour
		// 0 and minute 40, which falls to the half-hour text; 3 minutes falls to the 2-minute
		// text; under 2 minutes gives the just-updated text.
		if (timeDiffDay > 2) {
			resultTime.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(pushTime));
		} else if (timeDiffDay > 1) {
			resultTime.append("2天前  ").append(
					new SimpleDateFormat("HH:mm").format(pushTime));
		} else if (timeDiffDay > 0) {
			resultTime.append("1天前  ").append(
					new SimpleDateFormat("HH:mm").format(pushTime));
		} else if (timeDiffHour > 0) {
			resultTime.append(timeDiffHour).append("小时前");
		} else if (timeDiffMinute > 30) {
			resultTime.append("半小时前");
		} else if (timeDiffMinute > 15) {
			resultTime.append("15分钟前");
		} else if (timeDiffMinute > 8) {
			resultTime.append("8分钟前");
		} else if (timeDiffMinute > 5) {
			resultTime.append("5分钟前");
		} else if (timeDiffMinute > 1) {
			resultTime.append("2分钟前");
		} else {
			resultTime.append("刚刚更新");
		}

		return resultTime.toString();
	}
	
	public static void getScreenRes(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * Returns false for null or empty input and for any of the four network markers, so true means
	 * the caller received a real payload.
	 */
	public static boolean checkReturnValue(String returnValue) {
		boolean returnFlag = true;
		if (returnValue == null || "".equals(returnValue)) {
			returnFlag = false;
		} else if (CommonTool.NETWORK_ERROR_TIP.equals(returnValue)
				|| CommonTool.NETWORK_NOT_CONNECT_TIP.equals(returnValue)
				|| CommonTool.NETWORK_TIMEOUT_TIP.equals(returnValue)
				|| CommonTool.NETWORK_SOTIMEOUT_TIP.equals(returnValue)) {
			returnFlag = false;
		}

		return returnFlag;
	}

	/**
	 * On any exception the method returns true, so an unexpected failure never blocks the caller
	 * as if offline.
	 */
	public static boolean checkNetWorkStatus(final Context context,
			final int requestCode) {
		boolean result;
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager == null) {
				result = false;
			} else {
				final NetworkInfo networkInfo = connManager
						.getActiveNetworkInfo();

				if (connManager != null && networkInfo != null) {
					result = networkInfo.isAvailable();
				} else {
					result = false;
				}

				// The settings prompt is suppressed only when the context's class name equals this
				// one host class; every other caller gets the dialog when no network is available.
				if (!TextUtils.equals(context.getClass().getName(),
						"com.welnetro.androidbaike.TabWidget")) {
					if (!result) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context)
								.setTitle("没有可用的网络").setMessage("是否对网络进行设置?");
						builder.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The context is cast to Activity here, so this path needs
										// an Activity. The wireless settings screen is opened for
										// a result under the caller's requestCode, which lets the
										// caller re-check the network when it returns.
										Intent mIntent = new Intent("/");
										((Activity) context).setResult(
												Activity.RESULT_OK, mIntent);
										ComponentName comp = new ComponentName(
												"com.android.settings",
												"com.android.settings.WirelessSettings");
										mIntent.setComponent(comp);
										mIntent.setAction("android.intent.action.VIEW");
										((Activity) context)
												.startActivityForResult(
														mIntent, requestCode);
									}

								});
						builder.setNeutralButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}

								}).show();
					}
				}
			}
		} catch (Exception e) {
			result = true;
			Log.e(CommonTool.class.getName(), e.getMessage());
		}

		return result;
	}

	/**
	 * Writes one string into the named private preferences file. commit() writes synchronously, so
	 * a following getGlobal sees the value.
	 */
	public static void setGlobal(String type, String k, String v, Context context) {
		SharedPreferences sp = context
				.getSharedPreferences(type, Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp.edit();
		sharedata.putString(k, v);
		sharedata.commit();
	}

	/**
	 * Returns null when the key has never been stored; isLogin and getUUID rely on that null.
	 */
	public static String getGlobal(String type, String k, Context context) {
		String stringValue;
		SharedPreferences sp = context
				.getSharedPreferences(type, Context.MODE_PRIVATE);
		stringValue = sp.getString(k, null);
		return stringValue;
	}

	public static void removeGlobal(String type, String k, Context context) {
		SharedPreferences sp = context
				.getSharedPreferences(type, Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp.edit();
		sharedata.remove(k);
		sharedata.commit();
	}

	/**
	 * Converts dp to pixels, rounding by adding 0.5 before truncating. At density 1.5, 3 dp gives
	 * 4.5 + 0.5 = 5 px. If the resources lookup throws, the dp value comes back unchanged.
	 */
	public static int parsePx(Activity currentActivity, int dips) {
		int pixs = dips;
		try {
			float scale = currentActivity.getResources().getDisplayMetrics().density;
			pixs = (int) (dips * scale + 0.5f);
		} catch (Exception ex) {
			Log.e(CommonTool.class.getName(), ex.getMessage(), ex);
		}
		return pixs;
	}

	/**
	 * Downloads and decodes an image with 10-second connect and read timeouts. It returns false
	 * when the stream cannot be decoded (null bitmap) or on any exception, and leaves the
	 * ImageView untouched in those cases.
	 */
	public static boolean setImageViewRemotePic(String urlPic, ImageView iv) {
		boolean result;
		try {
			URL url = new URL(urlPic);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			InputStream in = conn.getInputStream();
			BufferedInputStream bin = new BufferedInputStream(in);
			Bitmap bm = BitmapFactory.decodeStream(bin);
			in.close();
			bin.close();
			if (bm != null) {
				iv.setImageBitmap(bm);
				result = true;
			} else {
				result = false;
			}
		} catch (Exception ex) {
			Log.e(CommonTool.class.getName(), ex.getMessage(), ex.fillInStackTrace());
			result = false;
		}
		return result;
	}

	public static int getDensity(Activity currentActivity) {
		int density = 1;
		Display display = currentActivity.getWindowManager()
				.getDefaultDisplay();
		// Maps total pixel count to a 1–3 bucket. 480x800 = 384000 gives 3, 320x480 = 153600 gives
		// 2, 240x320 = 76800 gives 1, and anything smaller keeps the default 1.
		long pixels = display.getWidth() * display.getHeight();
		if (pixels >= 384000) {
			density = 3;
		} else if (pixels < 384000 && pixels >= 153600) {
			density = 2;
		} else if (pixels < 153600 && pixels >= 76800) {
			density = 1;
		}
		return density;
	}

	/**
	 * Hashes the UTF-8 bytes of str, so the same text always yields the same 32-character
	 * lowercase hex string. Any exception, including a null str, yields null.
	 */
	public static String getMD5Str(String str) {
		String result;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bDigests = md.digest(str.getBytes("UTF-8"));
			result = byte2hex(bDigests);
		} catch (Exception ex) {
			Log.e(CommonTool.class.getName(), ex.getMessage(), ex.fillInStackTrace());
			result = null;
		}
		return result;
	}

	private static String byte2hex(byte[] bytes) {
		String hex;
		StringBuilder sb = new StringBuilder("");
		for (int n = 0; n < bytes.length; n++) {
			// Masking with 0xFF stops negative bytes from sign-extending: byte -1 becomes "ff"
			// rather than "ffffffff". A single digit is left-padded, so byte 10 becomes "0a".
			hex = Integer.toHexString(bytes[n] & 0xFF);
			sb.append((hex.length() == 1) ? "0" + hex : hex);
		}
		return sb.toString().toLowerCase();
	}

	/**
	 * Maps a network marker to its user-facing message. It returns null for anything else,
	 * including real data.
	 */
	public static String dealNetworkError(String strRet) {
		String dealInfo = null;
		if (TextUtils.equals(strRet, CommonTool.NETWORK_ERROR_TIP)) {
			dealInfo = new String("网络连接错误，请设置好网络后，下拉刷新");
		} else if (TextUtils.equals(strRet,
				CommonTool.NETWORK_NOT_CONNECT_TIP)) {
			dealInfo = new String("无网络连接，请稍候重试");
		} else if (TextUtils.equals(strRet, CommonTool.NETWORK_TIMEOUT_TIP)) {
			dealInfo = new String("网络连接超时");
		} else if (TextUtils.equals(strRet, CommonTool.NETWORK_SOTIMEOUT_TIP)) {
			dealInfo = new String("网络读取超时");
		}
		return dealInfo;
	}

	/**
	 * Returns the marker itself when strRet is one of the four network markers and null otherwise,
	 * so a null result means strRet is a payload worth parsing.
	 */
	public static String judgeNetworkError(String strRet) {
		String dealInfo = null;
		if (TextUtils.equals(strRet, CommonTool.NETWORK_ERROR_TIP)
				|| TextUtils.equals(strRet, CommonTool.NETWORK_NOT_CONNECT_TIP)
				|| TextUtils.equals(strRet, CommonTool.NETWORK_TIMEOUT_TIP)
				|| TextUtils.equals(strRet, CommonTool.NETWORK_SOTIMEOUT_TIP)) {
			dealInfo = strRet;
		}
		return dealInfo;
	}

	public static void showToastTip(Context c, String info_tip) {
		Toast.makeText(c, info_tip, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLongTip(Context c, String info_tip) {
		Toast.makeText(c, info_tip, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns null when there is no active network or it is unavailable; otherwise WIFI, MOBILE,
	 * or OTHER for any other transport.
	 */
	public static String getNetConnectType(Context c) {
		String netconnect_type = null;
		ConnectivityManager connManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				netconnect_type = "WIFI";
				break;
			case ConnectivityManager.TYPE_MOBILE:
				netconnect_type = "MOBILE";
				break;
			default:
				netconnect_type = "OTHER";
				break;
			}
		}
		return netconnect_type;
	}

	/**
	 * Prefers the telephony device id. When that is null, a random UUID is generated once and
	 * persisted under Config/uuid, so later calls return the same value.
	 */
	public static String getUUID(Context c) {
		TelephonyManager telephonyManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		if (imei == null) {
			String strUuid = CommonTool.getGlobal("Config", "uuid", c);
			if (strUuid == null) {
				UUID uuid = UUID.randomUUID();
				strUuid = uuid.toString();
				CommonTool.setGlobal("Config", "uuid", strUuid, c);
			}
			return strUuid;
		} else {
			return imei;
		}
	}

	public static void showAlertDlg(final Activity activity,
			final String dlg_title, final String dlg_message,
			final String dlg_button_text) {
		AlertDialog dlg;
		try {
			dlg = new AlertDialog.Builder(activity).create();
			dlg.setTitle(dlg_title);
			dlg.setMessage(dlg_message);
			dlg
					.setButton(dlg_button_text,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Only a button labelled with this exact exit text sends the
									// user to the home screen and kills the process. Any other
									// label just closes the dialog.
									if (TextUtils.equals("退出", dlg_button_text)) {
										Intent startMain = new Intent(
												Intent.ACTION_MAIN);
										startMain
												.addCategory(Intent.CATEGORY_HOME);
										startMain
												.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										activity.startActivity(startMain);
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
									}
								}
							});
			dlg.show();
		} catch (Exception e) {
			Log.e(CommonTool.class.getName(), e.getMessage());
		}
	}

	/**
	 * Unlike checkNetWorkStatus, this shows no dialog and needs only a Context.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			return network.isAvailable();
		}
		return false;
	}

	/**
	 * Same availability test as checkNetWorkStatus but without the settings prompt. The post and
	 * get helpers use it so that they never show UI.
	 */
	public static boolean checkNetWorkStatusWithoutNetSetting(
			final Context context) {
		boolean result;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			result = false;
		} else {
			final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (connManager != null && networkInfo != null) {
				result = networkInfo.isAvailable();
			} else {
				result = false;
			}
		}
		return result;
	}

	public static String getIp() {
		String localip = null;
		String netip = null;

		try {
			Enumeration<NetworkInterface> netInterfaces = NetworkInterface
					.getNetworkInterfaces();

			boolean finded = false;
			// The first IPv4 address that is neither site-local nor loopback ends both loops. A
			// site-local IPv4 address seen before that is kept as a fallback, and each later one
			// overwrites it.
			while (netInterfaces.hasMoreElements() && !finded) {
				NetworkInterface ni = netInterfaces.nextElement();

				Enumeration<InetAddress> address = ni.getInetAddresses();

				while (address.hasMoreElements()) {
					InetAddress ip = address.nextElement();
					if (!ip.isSiteLocalAddress() && !ip.isLoopbackAddress()
							&& ip.getHostAddress().indexOf(":") == -1) {
						netip = ip.getHostAddress();
						finded = true;
						break;
					} else if (ip.isSiteLocalAddress()
							&& !ip.isLoopbackAddress()
							&& ip.getHostAddress().indexOf(":") == -1) {
						localip = ip.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(CommonTool.class.getName(), ex.getMessage(), ex.fillInStackTrace());
		}

		// Returns the public address when one was found, else the last site-local one, else null.
		if (!TextUtils.isEmpty(netip)) {
			return netip;
		} else {
			return localip;
		}
	}

	/**
	 * Plain HttpURLConnection fetch with 10-second timeouts and no compression handling. A non-200
	 * status or any exception returns null rather than a network marker.
	 */
	public static String getDataFromUrlByNoGZip(String urlstr) {
		URL url;
		try {
			url = new URL(urlstr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setUseCaches(false);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				byte[] data = readStream(in);
				return new String(data, "UTF-8");
			} else {
				return null;
			}
		} catch (MalformedURLException e) {
			Log.e(CommonTool.class.getName(), e.getMessage(), e.fillInStackTrace());
			return null;
		} catch (IOException e) {
			Log.e(CommonTool.class.getName(), e.getMessage(), e.fillInStackTrace());
			return null;
		} catch (Exception e) {
			Log.e(CommonTool.class.getName(), e.getMessage(), e.fillInStackTrace());
			return null;
		}
	}

	/**
	 * Fetches through the application's shared client, so the activity's Application must be an
	 * ApplicationEx. It returns null on a non-200 status or any exception.
	 */
	public static Bitmap getBitmapFromUrl(String url, Activity activity) {
		// 超时设置
		int timeoutConnection = 10000;
		int timeoutSocket = 10000;

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		Bitmap bitmap = null;
		HttpGet httpRequest = new HttpGet(url);
		InputStream in = null;
		try {
			ApplicationEx app = ((ApplicationEx) activity.getApplication());
			HttpResponse httpResponse = app.getHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				in = httpResponse.getEntity().getContent();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel instead of 4, halving decoded memory at the
				// cost of alpha.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
			}

		} catch (org.apache.http.client.ClientProtocolException e1) {
			Log.e(CommonTool.class.getName(), e1.getMessage(), e1);

		} catch (Exception e2) {
			Log.e(CommonTool.class.getName(), e2.getMessage(), e2);
		}

		return bitmap;

	}

	public static String postDataToUrl(String url, Context context,
			List<NameValuePair> nvps, List<Cookie> CookieList) {

		// Defaults to the error marker, so any non-200 status or caught exception returns
		// NETWORK_ERROR_TIP. Only a 200 response replaces it with the body.
		String result_str = NETWORK_ERROR_TIP;

		if (!checkNetWorkStatusWithoutNetSetting(context)) {

			result_str = NETWORK_NOT_CONNECT_TIP;

		} else {

			// 超时设置
			int timeoutConnection = 10000;
			int timeoutSocket = 10000;

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpPost httpPost = new HttpPost(url);

			try {
				// Uses the client held by ApplicationEx, so the application context must be that
				// class.
				ApplicationEx app = ((ApplicationEx) context.getApplicationContext());
				HttpClient httpClient = app.getHttpClient();
				HttpResponse httpResponse;
				// Disables Expect: 100-continue, so the form body is sent at once instead of
				// waiting for an interim reply.
				httpPost.getParams().setBooleanParameter("http.protocol.expect-continue",
						false);
				// The form pairs are URL-encoded as UTF-8; nvps must not be null.
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

				// Given cookies are copied into a fresh store and passed through a per-request
				// context, so they apply to this request only. Null entries are skipped.
				if (CookieList != null) {

					CookieStore cookieStore = new BasicCookieStore();
					int cookieLength = CookieList.size();
					for (int i = 0; i < cookieLength; i++) {
						Cookie c = CookieList.get(i);
						if (c != null) {
							cookieStore.addCookie(c);
						}
					}// end for
					HttpContext httpContext = new BasicHttpContext();
					httpContext.setAttribute(ClientContext.COOKIE_STORE,
							cookieStore);
					// the response
					httpResponse = httpClient.execute(httpPost, httpContext);

				} else {

					httpResponse = httpClient.execute(httpPost);
				}// end if

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					result_str = EntityUtils.toString(entity);
				}// end if

			} catch (ClientProtocolException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e.fillInStackTrace());
			} catch (IOException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e.fillInStackTrace());
			} catch (Exception e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e.fillInStackTrace());
			}

		}// end if

		return result_str;
	}

	public static String getDataFromUrl(String url, Context context) {

		// Same result contract as postDataToUrl, but connect and socket timeouts are reported as
		// NETWORK_TIMEOUT_TIP and NETWORK_SOTIMEOUT_TIP.
		String result_str = NETWORK_ERROR_TIP;

		if (!checkNetWorkStatusWithoutNetSetting(context)) {

			result_str = NETWORK_NOT_CONNECT_TIP;

		} else {

			// 超时设置
			int timeoutConnection = 10000;
			int timeoutSocket = 10000;

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpGet httpRequest = new HttpGet(url);
			// 接收支持gzip压缩
			httpRequest.setHeader("Accept-Encoding", "gzip, deflate");

			HttpResponse httpResponse = null;
			InputStream in;
			try {
				ApplicationEx app = ((ApplicationEx) context.getApplicationContext());
				httpResponse = app.getHttpClient().execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					// 服务器端支持Gzip编码的话，取到的服务器端响应流进行Gzip解码
					Header headerResponse = httpResponse
							.getLastHeader(HTTP.CONTENT_ENCODING);
					// Decompresses only when the last Content-Encoding header contains gzip,
					// compared case-insensitively. Any other encoding is read as raw bytes and
					// decoded as UTF-8.
					if (headerResponse != null
							&& headerResponse.getValue() != null
							&& TextUtils.indexOf(headerResponse.getValue()
									.toLowerCase(), "gzip") >= 0) {
						in = httpResponse.getEntity().getContent();
						GZIPInputStream gzin = new GZIPInputStream(in);
						byte[] data = readStream(gzin);
						in.close();
						result_str = new String(data, "UTF-8");
					} else {// 否则，就是普通的输入流
						in = httpResponse.getEntity().getContent();
						byte[] data = readStream(in);
						in.close();
						result_str = new String(data, "UTF-8");
					}
				}

			} catch (ConnectionPoolTimeoutException e) {

				// A pool timeout is caught before ConnectTimeoutException, which it extends, so it
				// keeps the generic error marker instead of the timeout marker.
				Log.e(CommonTool.class.getName(), e.getMessage() + "\n" + url, e);
			} catch (ConnectTimeoutException e) {

				Log.e(CommonTool.class.getName(), e.getMessage() + "\n" + url, e);
				result_str = NETWORK_TIMEOUT_TIP;
			} catch (SocketTimeoutException e) {

				Log.e(CommonTool.class.getName(), e.getMessage() + "\n" + url, e);
				result_str = NETWORK_SOTIMEOUT_TIP;
			} catch (ClientProtocolException e) {
				Log.e(CommonTool.class.getName(), e.getMessage() + "\n" + url, e);
			} catch (IOException e) {
				Log.e(CommonTool.class.getName(), e.getMessage() + "\n" + url, e);
			} catch (Exception e) {
				Log.e(CommonTool.class.getName(), e.getMessage() + "\n" + url, e);
			}

		}

		return result_str;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes the given stream.
	 * The caller gives up ownership of inStream.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.flush();
		outStream.close();
		inStream.close();
		return data;
	}

	public static JSONObject getJsonObj(String url, final Activity activity)
			throws JSONException {

		// A network marker is not valid JSON, so the JSONObject constructor throws JSONException
		// to the caller. Only an empty body yields null.
		String jsonData = getDataFromUrl(url, activity);

		JSONObject jsonObj;
		if (jsonData != null && !TextUtils.isEmpty(jsonData)) {
			jsonObj = new JSONObject(jsonData);
		} else {
			jsonObj = null;
		}

		return jsonObj;

	}

	/**
	 * Logged in means a non-empty hduser value in the User preferences.
	 */
	public static boolean isLogin(Context c) {
		String cookieUser = CommonTool.getGlobal("User", "hduser", c);
		if (cookieUser != null && !"".equals(cookieUser)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Posts the stored hduser token with the device id from getUUID. Only a reply with status 1
	 * and a value object holding hduser stores the returned user fields and returns true; every
	 * other outcome returns false.
	 */
	public static boolean autoLogin(Context c) {
		String strHduser = CommonTool.getGlobal("User", "hduser", c);
		if (strHduser != null) {

			String strSourceId = "";
			String strId = CommonTool.getUUID(c);
			String strMobileType = "android";

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("hduser", strHduser));
			nvps.add(new BasicNameValuePair("sourceId", strSourceId));
			nvps.add(new BasicNameValuePair("id", strId));
			nvps.add(new BasicNameValuePair("mobileType", strMobileType));

			// The context is cast to Activity, so this method requires an Activity.
			String strRet = CommonTool.postDataToUrl(
					"https://passport.example/mobile/autoLogin.do",
					(Activity) c, nvps, null);

			// Network markers are filtered out before JSON parsing; a non-JSON body throws
			// JSONException, which is logged and ends in false.
			if (CommonTool.judgeNetworkError(strRet) == null) {

				try {
					JSONObject jsonobjAutologin = new JSONObject(strRet);

					if ((jsonobjAutologin != null)
							&& (!jsonobjAutologin.isNull("status"))) {

						int intStatus = jsonobjAutologin.getInt("status");
						if ((intStatus == 1) && (!jsonobjAutologin.isNull("value"))) {
							JSONObject jsonobjValue = jsonobjAutologin
									.getJSONObject("value");
							if ((jsonobjValue != null)
									&& (!jsonobjValue.isNull("hduser"))) {
								CommonTool.setGlobal("User", "hduser",
										jsonobjValue.getString("hduser"), c);
								CommonTool.setGlobal("User", "userId",
										jsonobjValue.getString("userId"), c);
								CommonTool.setGlobal("User", "userIden",
										jsonobjValue.getString("userIden"), c);
								CommonTool.setGlobal("User", "userNick",
										jsonobjValue.getString("userNick"), c);

								return true;
							}
						}
					}
				} catch (JSONException e) {
					Log.e(CommonTool.class.getName(), e.getMessage(), e.fillInStackTrace());
				}
			}
		}
		return false;
	}

	/**
	 * Requires a stored userId and an Activity context. On a status-1 reply it clears all four
	 * user keys, requests an index refresh and resets the focus-sync flag to "0".
	 */
	public static boolean logoff(Context c) {
		String strUserId = CommonTool.getGlobal("User", "userId", c);
		if (strUserId != null) {

			String strSourceId = c.getString(R.string.baike_id);
			String strId = CommonTool.getUUID(c);
			String strMobileType = "android";

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("userId", strUserId));
			nvps.add(new BasicNameValuePair("sourceId", strSourceId));
			nvps.add(new BasicNameValuePair("id", strId));
			nvps.add(new BasicNameValuePair("mobileType", strMobileType));

			String strRet = CommonTool.postDataToUrl(
					"https://passport.example/mobile/logout.do", (Activity) c,
					nvps, null);

			if (CommonTool.judgeNetworkError(strRet) == null) {

				try {
					JSONObject jsonobjLogout = new JSONObject(strRet);

					if ((jsonobjLogout != null) && (!jsonobjLogout.isNull("status"))) {

						int intStatus = jsonobjLogout.getInt("status");

						if (intStatus == 1) {

							CommonTool.removeGlobal("User", "hduser", c);
							CommonTool.removeGlobal("User", "userId", c);
							CommonTool.removeGlobal("User", "userIden", c);
							CommonTool.removeGlobal("User", "userNick", c);

							CommonTool.setIsRefreshIndex(true, (Activity) c);
							CommonTool.setGlobal("Config",
									"is_syn_focus_baike", String.valueOf(0), c);

							return true;

						}
					}
				} catch (JSONException e) {
					Log.e(CommonTool.class.getName(), e.getMessage(), e.fillInStackTrace());
				}
			}
		}
		return false;
	}

	/**
	 * Joins the Integer elements with commas; other elements add nothing, but their separators
	 * remain, so [1, "a", 3] gives "1,,3". Null or empty input yields null.
	 */
	public static String convertContactIdList2String(Object[] objIds) {
		String strRet = null;

		if ((objIds != null) && (objIds.length > 0)) {

			StringBuffer sbIds = new StringBuffer();

			int n = objIds.length;
			for (int i = 0; i < n; i++) {

				Object obj = objIds[i];
				if (obj instanceof Integer) {
					sbIds.append(obj.toString());
				}// end if
				if (i < n - 1) {
					sbIds.append(",");
				}// end if

			}// end for

			strRet = sbIds.toString();

		}// end if

		return strRet;
	}

	/**
	 * Opens a chooser for a plain-text intent; any failure, such as no matching activity, is only
	 * logged.
	 */
	public static void startActivityAction(String action, String title,
			Activity activity, String subject, String content) {

		try {

			Intent intent = new Intent(action);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
			activity.startActivity(Intent.createChooser(intent, title));

		} catch (Exception e) {
			Log.e(CommonTool.class.getName(), e.getMessage(), e);
		}

	}

	public static void startActivityAction(String action, String title,
			Context c, String subject, String content, String type,
			String res_url) {
		Intent shareIntent = new Intent(action);
		shareIntent.setType("text/plain");

		if (null != res_url && !TextUtils.isEmpty(res_url)) {
			Object fileContent = FileTool.getUpdatedFileCache(res_url,
					720, 1, c,
					1, 1);
			File f = null;

			if (fileContent != null) {
				f = FileTool.getCacheFilePathName(res_url, 1, c,
						1, null);
			}// end if

			if ((f != null) && (f.exists())) {
				StringBuffer urlSB = new StringBuffer("");
				urlSB.append("file://");
				urlSB.append(f.getAbsolutePath());
				shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
						Uri.parse(urlSB.toString()));
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.setType(type);
			}// end if
		}// end if

		// The same content is placed under several keys, so SMS, email and generic text targets
		// each find it.
		shareIntent.putExtra("sms_body", content);
		shareIntent.putExtra(Intent.EXTRA_TITLE, title);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		c.startActivity(Intent.createChooser(shareIntent, title));

	}

	/**
	 * Stores the flag as "1" or "0" under Config/is_refresh_index.
	 */
	public static void setIsRefreshIndex(boolean flag, Activity a) {
		if (flag) {
			CommonTool.setGlobal("Config", "is_refresh_index", "1", a);
		} else {
			CommonTool.setGlobal("Config", "is_refresh_index", "0", a);
		}// end if
	}
	
	  public static boolean isServiceRunning(Context mContext){
	        boolean isRuning = false;
	        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
	        // Only the first 50 running services are inspected. A match needs both the configured
	        // class name and this app's package.
	        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(50);
	        if(!(serviceList.size() > 0)){
	            return false;
	        }
	        String appPackageName = mContext.getPackageName();
	        for(int i=0; i<serviceList.size(); i++){
	            String serviceName = serviceList.get(i).service.getClassName();
	            String servicePackageName = serviceList.get(i).service.getPackageName();
	            if(serviceName.equals(Constant.HD_MSG_SERVICE_CLASS_NAME)&&servicePackageName.equals(appPackageName)){
	                isRuning = true;
	                break;
	            }
	            
	        }
	        return isRuning;
	    }  
	  
		/**
		 * Schedules a broadcast to AlarmReceiver every 10 minutes (600000 ms) of elapsed time,
		 * firing at once and waking the device.
		 */
		public static void handleAdvertisePullService(Context c){
	        Intent intent = new Intent(c,AlarmReceiver.class);               
	        intent.setAction(Constant.HD_MSG_ACTION_JUDGE_NAME);               
	        // Request code 0 and flags 0 give the same PendingIntent on every call, and
	        // setRepeating cancels an existing alarm for the same sender, so repeated calls
	        // replace the schedule rather than add one.
	        PendingIntent sender = PendingIntent.getBroadcast(c, 0, intent, 0);               
	                       
	        long firstime = SystemClock.elapsedRealtime();                
	        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);             
	        // 10分钟一个周期，不停的发送广播 ,10*60*1000               
	        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 10*60*1000,sender);           
	    }  
		
		 /**
		  * serids is already in the comma-prefixed form, so it can be appended to the history file
		  * as is.
		  */
		 public static void saveHistoryId(Context context,Advertise advertise){
			    String histroyId = advertise.serids;
			    	saveHistoryId(context, histroyId);
		    }
		 /**
		  * Appends rather than replaces; callers needing a rewrite must delete the file first, as
		  * handlerExceed does.
		  */
		 public static void saveHistoryId(Context context, String histroyId) {
				writeFileData(context, histroyId);
			}
	  //判断id是不是都在历史histroyid.txt里面
	  public static boolean localIsContain(Context context, List<Integer> listHistroyId){
		  String localHistroyId = getHistroyIdFromLocal(context);
		  List<Integer> localListHistroyId = CommonTool.convertStringToList(localHistroyId);
		  if(localListHistroyId==null||localListHistroyId.isEmpty()){
			  return false;
		  }else{
			  return localListHistroyId.containsAll(listHistroyId);
		  }
	  }
	  
	  /**
	   * Collects noticeID from each advertisement in order; a null list throws.
	   */
	  public static List<Integer> getAdvertiseIds(List<Advertise> advertises){
	    	List<Integer> advertiseIds = new ArrayList<Integer>();
	    	for(int i=0; i<advertises.size(); i++){
	    		advertiseIds.add(advertises.get(i).noticeID);
	    	}
	    	return advertiseIds;		
	    }
	  /**
	   * Filters the incoming ids against stored history without writing anything, so callers must
	   * save serids afterwards. With local [3,5] and incoming [5,7,9], count is 2, noticeID is 9
	   * (the last new id) and serids is ",7,9". When every id is already stored, it returns null.
	   */
	  public static Advertise getAdvertise(Context context, List<Integer> listHistroyId) {
			int count = 0;
			int indexNotice = -1;
			List<Integer> noDuplicationListHistroyId = new ArrayList<Integer>();
			Advertise advertise = new Advertise();
			String localHistroyId = getHistroyIdFromLocal(context);
			List<Integer> localListHistroyId = CommonTool.convertStringToList(localHistroyId);
			if (localListHistroyId == null || localListHistroyId.isEmpty()) {// 本地没有HistroyId文件
				// With no history, all incoming ids count as new, and noticeID is set only when
				// exactly one id arrived.
				advertise.count = listHistroyId.size();
				if (listHistroyId.size() == 1) {
					advertise.noticeID = listHistroyId.get(0);
				}// end if
				advertise.serids = CommonTool.convertListToString(context, listHistroyId);
				return advertise;
			} else {// 本地有HistroyId文件
				for (int i = 0; i < listHistroyId.size(); i++) {
					boolean isContail = false;
					for (int j = 0; j < localListHistroyId.size(); j++) {
						int pullHistroyId = listHistroyId.get(i);
						int histroyId = localListHistroyId.get(j);
						if (pullHistroyId == histroyId) {// 如果有相同的,则isContail置为true
							isContail = true;
							break;
						}
					}
					if (!isContail) {// 如果就没有相同的,则认为是新id,则进行count计数
						count++;
						noDuplicationListHistroyId.add(listHistroyId.get(i));
						indexNotice = i;
					}
				}
				if (count == 0) {// 如果是重复推送,则advertise置为null
					advertise = null;
					return advertise;
				} else {
					advertise.count = count;
					advertise.noticeID = listHistroyId.get(indexNotice);
					advertise.serids = CommonTool.convertListToString(context, noDuplicationListHistroyId);
					return advertise;
				}
			}// end else

		}
		 /**
		  * Keeps the newest count ids by slicing from size - count. With 7 stored ids and count 5,
		  * indexes 2 to 6 remain. The file is deleted before saving because saving appends.
		  */
		 public static void handlerExceed(Context context, int count) {
				String localHistroyId = getHistroyIdFromLocal(context);
				List<Integer> listHistroyId = CommonTool.convertStringToList(localHistroyId);
				if (listHistroyId == null || listHistroyId.size() <= count) {
					return;
				} else {
					// 只保留最后count个id
					listHistroyId = listHistroyId.subList(
							listHistroyId.size() - 1 - (count - 1), listHistroyId.size());
					deleteHistroyTxt(context);
					saveHistoryId(context, listHistroyId);
				}// end if
			}
		 /**
		  * Returns null, not an empty list, for null or empty text. Each comma-separated piece
		  * must parse as an int, or NumberFormatException propagates.
		  */
		 public static List<Integer> convertStringToList(String histroyId) {
				List<Integer> list = null;

				if (histroyId == null || TextUtils.isEmpty(histroyId)) {
					return list;
				}// end if
				String[] histroyIdStringArray = histroyId.split(",");
				List<Integer> listHistroyid = new ArrayList<Integer>();
				for (int i = 0; i < histroyIdStringArray.length; i++) {
					listHistroyid.add(Integer.parseInt(histroyIdStringArray[i]));
				}
				return listHistroyid;
		 }
		 public static void saveHistoryId(Context context, List<Integer> listHistroyId) {
				String strHistroyId = convertListToString(context, listHistroyId);
				saveHistoryId(context, strHistroyId);
		 }// end saveHistoryId
	
		
		/**
		 * Every element gets a leading comma, so [4,8] becomes ",4,8". That prefix lets successive
		 * appends join cleanly and is removed by readInStream. Null or empty input gives "".
		 */
		public static String convertListToString(Context context,List<Integer> listHistroyId) {
			if(listHistroyId==null) {
				return "";
			}
			StringBuffer sbHistroyId = new StringBuffer();
			int listHistroyIdLen = listHistroyId.size();
			if (listHistroyIdLen > 0) {
				for (int i = 0; i < listHistroyIdLen; i++) {
					sbHistroyId.append("," + String.valueOf(listHistroyId.get(i)));
				}
			}// end if
			return sbHistroyId.toString();
		}

		/**
		 * A missing history file is created empty and read as "". Any exception also yields "", so
		 * callers see an empty history rather than an error.
		 */
		public static String getHistroyIdFromLocal(Context context) {
			// 从histroyid.txt读取历史histroyid
			FileInputStream inStream = null;
			String histroyId;
			try {
				File file = new File(context.getFilesDir(), "histroyid.txt");
				if (file.exists() == false) {// 如果文件不存在，则createNewFile
					file.createNewFile();
					histroyId = "";
				} else {
					inStream = context.openFileInput("histroyid.txt");
					histroyId = readInStream(inStream);
				}// end if

			} catch (Exception e) {
				histroyId = "";
				e.printStackTrace();
			} finally {
				if (inStream != null)
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}// end try
			return histroyId;
		}

		
		/**
		 * Reads the whole stream with the platform default charset, then drops the first
		 * character, the leading comma: ",4,8,9" becomes "4,8,9". It closes both streams in all
		 * cases.
		 */
		public static String readInStream(InputStream inStream) {
			ByteArrayOutputStream outStream = null;
			String strHistroyId;
			try {
				outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length = -1;
				while ((length = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, length);
				}

				strHistroyId = outStream.toString();
				// 去掉开头的分隔符
				if (strHistroyId != null && !TextUtils.isEmpty(strHistroyId)) {
					strHistroyId = strHistroyId.substring(1, strHistroyId.length());
				}
				return strHistroyId;

			} catch (IOException e) {
				e.printStackTrace();
				return "";
			} finally {
				try {
					if (outStream != null)
						outStream.close();
					if (inStream != null)
						inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
					
		 /**
		  * MODE_APPEND makes the file the concatenation of every write, such as ",1,2" followed by
		  * ",3" giving ",1,2,3". Bytes use the default charset.
		  */
		 public static void writeFileData(Context context, String histroyid) {
			 	FileOutputStream fout = null;
			 	try{
					// 以追加的方式打开文件，并将创建的输出流赋值给 fout，该流用于向文件进行写操作
					fout = context.openFileOutput("histroyid.txt",
							Context.MODE_APPEND);
					// 文件内容
					byte[] bytes = histroyid.getBytes();
					fout.write(bytes);
					fout.close();
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(fout != null)
						try {
							fout.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}			
		 }
		 /**
		  * Used before a rewrite, since writeFileData only appends.
		  */
		 public static void deleteHistroyTxt(Context context) {
				File file = new File(context.getFilesDir(), "histroyid.txt");
				if (file != null && file.exists()) {
					file.delete();
				}
			}

		 /**
		  * True for null or zero-length text.
		  */
		 public static boolean isEmpty(String aStr) {
				boolean result;
				if (aStr == null) {
					result = true;
				} else {
					result = TextUtils.isEmpty(aStr);
				}
				return result;
			}
		 /**
		  * Creates the shared lists on Constant only when absent, so existing contents survive
		  * repeated calls.
		  */
		 public static void initArray() {
				if (Constant.right_group == null) {
					Constant.right_group = new ArrayList<>();
				}
				if (Constant.right_child == null) {
					Constant.right_child = new ArrayList<>();
				}
			}
		 /**
		  * Copies the bundled asset into preferences under Caculation/caculation_json. Parsing it
		  * as a JSONObject first means invalid JSON is never stored.
		  */
		 public static void writeCaculationData(Context context) {
				InputStream inputStream = null;
				try {
					// 默认从asset里面读取caculation.txt文件
					inputStream = context.getAssets().open("caculation.txt");
					// The \A delimiter makes the whole stream a single token; an empty asset
					// throws, and that is caught below.
					String jsonCaculation = new java.util.Scanner(inputStream, "UTF-8").useDelimiter("\\A").next();
					JSONObject jsonObject = new JSONObject(jsonCaculation);
					CommonTool.setGlobal("Caculation", "caculation_json",
							jsonObject.toString(), context);
					Log.i("msg", jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null)
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		

			 /**
			  * The year, month and day markers are each replaced with a slash before the
			  * deprecated Date(String) parse. Calendar.add then rolls over month and year ends as
			  * days are added; a negative days value goes backwards.
			  */
			 public static Date getdate(String date, int days) {
					String newdate = date.replace("年", "/").replace("月", "/")
							.replace("日", "/");
					Date d = new Date(newdate);
					int year = d.getYear() + 1900;
					int month = d.getMonth();
					int day = d.getDate();
					Calendar c = Calendar.getInstance();
					c.clear();
					c.setTime(d);
					c.set(Calendar.YEAR, year);
					c.set(Calendar.MONTH, month);
					c.set(Calendar.DAY_OF_MONTH, day);
					c.add(Calendar.DAY_OF_MONTH, days);
					return c.getTime();
				}

				// 根据日期 找到对应日期的 星期
				 public static String getWeekOfDate(Date dt) {
					String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
							"星期六" };
					Calendar cal = Calendar.getInstance();
					cal.setTime(dt);
					// DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 indexes the array
					// starting at Sunday.
					int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
					if (w < 0)
						w = 0;
					return weekDays[w];
				}

			 /**
			  * Removes only the first degree sign: "5℃~12℃" becomes "5~12℃". A non-null temp
			  * without the sign makes indexOf return -1, and substring then throws.
			  */
			 public static String tempsub(String temp) {
					String result = null;
					if (temp != null) {
						int index = temp.indexOf("℃");
						String temp1 = temp.substring(0, index);
						String temp2 = temp.substring(index + 1, temp.length());
						result = temp1 + temp2;
					}
					return result;
				}

			 public static void closeAnimation(Activity activity) {
					// Replaces the close animation with no enter animation and a slide-right exit,
					// on SDK levels above 4 only.
					if (Build.VERSION.SDK_INT > 4) {
						activity.overridePendingTransition(0, R.anim.slide_right_out);
					}
				}

}// end CommonTool
