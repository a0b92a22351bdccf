/*
 * Concrete authorization screen that inflates its own layout and passes the WebView and
 * ProgressBar to the base setWebView. It then loads the URL from the base getUrl. The back button
 * finishes the screen, and onDestroy clears the WebView cache and destroys it.
 */
package com.welnetro.share;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;

public class AuthorzationActivity extends AuthorizationBase {
	
	private Button back;
	private TextView title;
	private WebView wv;
	private ProgressBar pb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come first, so the OAuth fields are read before getUrl() uses them below.
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Foo);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.webviewforoauth);
		back=(Button) findViewById(R.id.button_back_oauth);
		title=(TextView) findViewById(R.id.textview_title_oauth);
		title.setText("微博绑定");
		wv=(WebView) findViewById(R.id.wv_oauth);
		pb=(ProgressBar) findViewById(R.id.pb_oauth);
		setWebView(wv,pb);
		wv.loadUrl(getUrl());
		
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View paramView)
			{
				finish();
			}
		});
	}
	@Override
	public String getUrl(){
		return super.getUrl();
	}
	@Override
	public void setWebView(WebView webview,ProgressBar pb){
		super.setWebView(webview, pb);
	}
	@Override
	protected void onDestroy() {
		// clearCache(true) also removes the on-disk cache files. The WebView is destroyed before
		// super.onDestroy.
		wv.clearCache(true);
		wv.destroy();
		super.onDestroy();
	}
}
