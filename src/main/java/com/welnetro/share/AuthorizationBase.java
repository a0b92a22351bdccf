/*
 * Reads OAuth request settings from the launching Intent's extras, builds the authorization URL
 * from them, and sets up a WebView that watches for the redirect back to callback_uri. onCreate
 * must run before getUrl, because getUrl only reads the fields onCreate fills in. A subclass calls
 * setWebView and then loads getUrl() into that WebView. When a page load starts at callback_uri
 * with a fragment, the fragment's key=value pairs are parsed. If an access_token is among them,
 * the tokens go as extras to PlatformNaticeActivity and this activity finishes.
 */
package com.welnetro.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.vallavex.qiye.util.CommonTool;
import com.welnetro.thirdparty.F;
import com.welnetro.thirdparty.KeyAndValueParameters;
import com.welnetro.thirdparty.L;
import com.welnetro.thirdparty.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Has no layout of its own; a subclass supplies the WebView and ProgressBar and hands them to
 * setWebView.
 */
public class AuthorizationBase extends Activity {
	private static final String TAG="AuthorizationBase";
	/**
	 * 登陆授权页面基类
	 * 初始化所有的变量
	 * 封装webview
	 */
	private String openid,openkey;
	/**
	 * Read with getInt, so a missing "type" extra gives 0; it is forwarded unchanged to
	 * PlatformNaticeActivity.
	 */
	private int type;
	private String oauth_uri;
	private String client_id;
	private String response_type;
	private String redirect_uri;
	private String display;
	private String callback_uri;
	private boolean isLoaded;
	/**
	 * Sent in the request, then overwritten if the callback fragment carries its own scope.
	 */
	private String scope;
	private String user_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		L.d(TAG, TAG);
		isLoaded=false;
		Bundle b=getIntent().getExtras();
		// Without extras the fields stay unset; the return stops the reads below on a null Bundle.
		if(b==null){
			CommonTool.showToastTip(AuthorizationBase.this, "界面跳转失败，请重新授权");
			finish();
			return;
		}
		type=b.getInt("type");
		client_id=b.getString("client_id");
		response_type=b.getString("response_type");
		redirect_uri=b.getString("redirect_uri");
		display=b.getString("display");
		oauth_uri=b.getString("oauth_uri");
		callback_uri=b.getString("callback_uri");
		scope=b.getString("scope");
	}
	/**
	 * 组织授权页面跳转地址
	 */
	protected String getUrl(){
		// Adds the five request parameters in a fixed order, then returns what Tools.encodeUrl
		// builds from oauth_uri and them.
		KeyAndValueParameters p = new KeyAndValueParameters();

		p.add("client_id", client_id);
		p.add("response_type",response_type);
		p.add("redirect_uri",redirect_uri);
		p.add("display",display);
		p.add("scope",scope);
		
		return Tools.encodeUrl(oauth_uri,p);
	}
	protected void setWebView(WebView webview,final ProgressBar progressbar) {
		webview.getSettings().setJavaScriptEnabled(true);            //支持js
		webview.getSettings().setLoadsImagesAutomatically(true);    //支持自动加载图片
		webview.getSettings().setPluginsEnabled(true);                //支持插件
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// LOAD_CACHE_ELSE_NETWORK uses any cached copy, even a stale one, and goes to the network
		// only when nothing is cached.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView, so the redirect to callback_uri also
				// passes through onPageStarted below.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				L.d("isLoaded====", isLoaded+"");
				L.d("url******", url);
				// finish() does not return, so the callback check below still runs for this URL.
				if(url.contains("error_code=21330")||url.equals("http://graph.renren.com/oauth/login_success.html#error=login_denied&error_description=The+end-user+denied+logon.")){
					finish();
				}
				// isLoaded lets the callback be handled once, so a second load of callback_uri
				// does not start PlatformNaticeActivity again. A callback without "#" (a refusal)
				// carries no result.
				if(!isLoaded&&url.startsWith(callback_uri)&&url.contains("#")){
					isLoaded=true;
					F.out("onPageStarted=====");
					String access_token="";
					String expires_in="";
					String uid="";
					List<NameValuePair> nvps=new ArrayList<NameValuePair>();
					// 回调地址 # 之后是授权结果参数
					String fragment[]=url.split("#");
					String parameters[]=fragment[1].split("&");
					for(int i=0;i<parameters.length;i++){
						// For example "expires_in=3600" gives nv = {"expires_in", "3600"}; a pair
						// with no '=' leaves nv[1] null.
						String nv[]=new String[2];
						String parts[]=parameters[i].split("=");
						for(int j=0;j<parts.length;j++){
							nv[j]=parts[j];
						}
						nvps.add(new BasicNameValuePair(nv[0], nv[1]));
						if(nv[0].equals("access_token")){
							access_token=nv[1];
						}else if(nv[0].equals("expires_in")){
							expires_in=nv[1];
							L.d("expires_in======", nv[1]);
						}else if(nv[0].equals("uid")){
							uid=nv[1];
							L.d("uid======", nv[1]);
						}
						else if(nv[0].equals("scope")){
							scope=nv[1];
							L.d("scope", scope);
						}else if(nv[0].equals("openid")){
							openid=nv[1];
							L.d("openidwb", openid);
						}else if(nv[0].equals("openkey")){
							openkey=nv[1];
						}else if(nv[0].equals("user_id")){
							user_id=nv[1];
							L.d("userid", user_id);
						}
					}	
					// With no access_token nothing is started, and isLoaded stays true, so later
					// callback loads are ignored.
					if(!TextUtils.isEmpty(access_token)){
						Intent i=new Intent(AuthorizationBase.this,PlatformNaticeActivity.class);
						i.putExtra("type", type);
						i.putExtra("access_token", access_token);
						i.putExtra("expires_in", expires_in);
						i.putExtra("uid", uid);
						// Wall-clock milliseconds at the moment the callback is parsed.
						i.putExtra("access_token_time", System.currentTimeMillis());
						i.putExtra("openid", openid);
						i.putExtra("openkey",openkey);
						// user_id is sent under the key "id".
						i.putExtra("id", user_id);
						startActivity(i);
						finish();
					}
				}
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hidden on every finished page, so after the first page the bar stays hidden.
				progressbar.setVisibility(View.GONE);
			}
			@Override
			public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
				
				// Any SSL error cancels the load instead of going on.
				handler.cancel();
				
			}
		});
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				L.d("progress", progress+"");
				if(progressbar!=null&&progress>80){
				}
			}
		});
	}
}
