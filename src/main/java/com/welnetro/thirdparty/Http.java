/*
 * Sends the HTTP requests to the third-party platforms through the HttpClient held by the
 * ApplicationEx application object. There are three entry points: URL-encoded form POST, GET, and
 * multipart POST with one file. All of them go through execute, which reads the body as a string.
 * Callers tell failure by the empty string returned on any exception; replies with an error status
 * still return their body.
 */
package com.welnetro.thirdparty;

import android.content.Context;

import com.vallavex.qiye.util.ApplicationEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 第三方平台的HTTP请求，使用应用共用的HttpClient
 * 返回服务器的返回内容(平台的错误信息也在其中)，请求失败返回空串
 */
public class Http {
	/**
	 * Separates the multipart parts; it must not appear in any field value or in the file bytes.
	 */
	private static final String BOUNDARY = "----thirdparty0boundary";

	public static String http_post_only_text(Context context, String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			// Form fields are encoded as UTF-8, which keeps Chinese message text intact.
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			return execute(context, post);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String http_get(Context context, String url) {
		return execute(context, new HttpGet(url));
	}

	/**
	 * multipart/form-data 上传图片，picName为图片字段名
	 */
	public static String http_post_with_pic(Context context, String url, List<NameValuePair> params, String picName,
			String filePath) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Each field becomes one part, written as the boundary line, its Content-Disposition
			// header, a blank line, then the value.
			for (NameValuePair p : params) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
						+ "\"\r\n\r\n" + p.getValue() + "\r\n").getBytes("UTF-8"));
			}
			File file = new File(filePath);
			// The file part carries a filename, which is what makes the server treat it as an
			// upload and not as a text field.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + picName + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The closing boundary ends with "--", marking the last part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			HttpPost post = new HttpPost(url);
			// The whole body, file included, is built in memory before sending, so its size grows
			// with the file.
			ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
			entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
			post.setEntity(entity);
			return execute(context, post);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String execute(Context context, HttpUriRequest request) {
		try {
			// The application object must be an ApplicationEx, or the cast throws and the request
			// returns an empty string.
			HttpClient client = ((ApplicationEx) context.getApplicationContext()).getHttpClient();
			HttpResponse response = client.execute(request);
			// UTF-8 is used for the response only when it declares no charset of its own.
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
