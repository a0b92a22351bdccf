/*
 * Shows one encyclopedia article in a pull-to-refresh WebView, loaded from a server page keyed by
 * a site id from resources and an article id. The article id comes either from a parcelled article
 * with an optional id list (list entry) or from an "article_id" string extra (tab entry). onCreate
 * resolves these ids and wires the toolbar. reloadUI shows the loading views, disables sharing and
 * loads the page; onPageFinished hides the loading views and re-enables sharing. Script on the
 * page calls back through the ArtShowPlugin bridge to supply share data, open an enlarged image,
 * reload or simulate back.
 */
package com.vallavex.qiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.model.ArticleId;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.OverrideGestureListener;
import com.vallavex.qiye.view.PullToRefreshWebView;
import com.welnetro.share.PlatformContentTool;
import com.mobclick.android.MobclickAgent;

import java.net.URLDecoder;
import java.util.List;

/**
 * 展示百科文章
 * 
 */
public class SiteArticleViewActivity extends BaseActivity implements
		OnTouchListener {
	private static final String TAG = SiteArticleViewActivity.class
			.getSimpleName();
	/**
	 * Passed to CommonTool.checkNetWorkStatus; a result arriving in onActivityResult with this
	 * code reloads the article.
	 */
	final int mRequestCode = 10010;
	/**
	 * Parsed from a string resource and set to 0 when it is not a number; 0 makes onCreate finish
	 * without building the UI.
	 */
	int app_baike_id;
	String artPara = null;
	private PullToRefreshWebView pullWvArtShow;
	private ImageButton imgbtnArtShare;
	private View pb;
	private View pb_text;
	/**
	 * Stays -1 until onCreate sets it, and becomes 0 when the "article_id" extra is missing or not
	 * numeric.
	 */
	int mArticleId = -1;
	WebView wvArtShow = null;
	WebSettings ws = null;
	private GestureDetector mGestureDetector;

	String urlArtShow = null;
	int cacheArtHours = -1;
	Article mArt = null;
	/**
	 * Index into mArtListIdData of the shown article; prev/next change it and put it back in range
	 * when it runs past either end.
	 */
	int mArtPosition = 0;
	List<ArticleId> mArtListIdData = null;
	/**
	 * Defaults to true, so prev/next stay hidden unless a list caller passes DISABLE_NAV_BUTTON as
	 * false.
	 */
	private boolean mDisableNavButton = true;

	/**
	 * These four fields start empty and are filled by the page through the bridge; the share
	 * button sends whatever they hold at click time.
	 */
	private String articleTitle = "";
	private String img_url = "";
	private String articleUrl = "";
	private String mArticleSummary = "";
	private boolean isSpecialOffers = false;

	/**
	 * True when no ART_PARCELABLE was passed; the title then comes from the "name" extra, and back
	 * opens the side menu instead of finishing.
	 */
	private boolean isFromTab = false;
	private String menuName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baike_site_article_view);

		isSpecialOffers = getIntent().getBooleanExtra("is_special_offers",
				false);

		mGestureDetector = new GestureDetector(new OverrideGestureListener(this));

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		try {
			app_baike_id = Integer.parseInt(getString(R.string.app_baike_id));
		} catch (NumberFormatException e) {
			app_baike_id = 0;
		}
		// 如果是从列表选择过来的文章
		AppParcelable artParcelable = bundle
				.getParcelable("ART_PARCELABLE");
		// Tab entry: only the article id is known, so the navigation flag keeps its default and
		// prev/next stay hidden.
		if (null == artParcelable) {
			try {
				mArticleId = Integer.parseInt(intent
						.getStringExtra("article_id"));
			} catch (Exception exp) {
				mArticleId = 0;
			}
			menuName = getIntent().getStringExtra("name");
			if (menuName == null)
				menuName = "";
			isFromTab = true;
		} else {
			mArt = (Article) artParcelable.getInfo();
			artParcelable = bundle
					.getParcelable("ART_ID_LIST");
			// The id list is optional; without it mArtListIdData stays null.
			if (null != artParcelable)
				mArtListIdData = (List<ArticleId>) artParcelable.getInfo();
			mArtPosition = bundle
					.getInt("ART_POSITION", 0);
			mArticleId = mArt.getArt_id();
			mDisableNavButton = bundle.getBoolean(
					"DISABLE_NAV_BUTTON", true);
		}

		if (0 == app_baike_id) {
			CommonTool.showToastTip(getBaseContext(), "百科站点参数传递失败");
			finish();
		} else {
			pullWvArtShow = (PullToRefreshWebView) findViewById(R.id.wv_art_show);
			pullWvArtShow.setMode(1);
			wvArtShow = pullWvArtShow.getRefreshableView();
			wvArtShow.setOnTouchListener(this);
			pb = findViewById(R.id.art_show_loading_pb);
			pb_text = findViewById(R.id.art_show_loading_tip);
			wvArtShow.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// 通知 PullToRefreshWebView 停止刷新
					pullWvArtShow.onRefreshComplete();

					// The error toast and log happen only when checkNetWorkStatus returns true.
					if (CommonTool
							.checkNetWorkStatus(
									SiteArticleViewActivity.this, mRequestCode)) {
						CommonTool.showToastTip(SiteArticleViewActivity.this,
								"网络错误,请稍后再试!");
						Log.e(TAG, "错误[" + errorCode + " - " + failingUrl
								+ "]： " + description);

					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String urlLink) {
					if(TextUtils.indexOf(urlLink, "att.welnetro.com") >0 || TextUtils.indexOf(urlLink, "vallavex.com") < 0){
                    }
					// Returning true stops the WebView from following any link tapped in the
					// article, so the page stays on the current article.
					return true;
				}

				public void onPageFinished(final WebView view, String url) {
					super.onPageFinished(view, url);
					wvArtShow.setVisibility(View.VISIBLE);
					pullWvArtShow.onRefreshComplete();
					pb.setVisibility(View.GONE);
					pb_text.setVisibility(View.GONE);
					// imgbtnArtShare is assigned later in onCreate but before reloadUI starts the
					// first load, so it is set by the time a page finishes.
					imgbtnArtShare.setClickable(true);

				}
			});
			TextView tvTitle = (TextView) findViewById(R.id.art_title_tv);
			if (isSpecialOffers)
				tvTitle.setText("优惠详情");
			else
				tvTitle.setText("文章详情");
			// A tab entry's menu name replaces either fixed title.
			if (isFromTab)
				tvTitle.setText(menuName);
			ImageButton imgbtnArtPrev = (ImageButton) findViewById(R.id.art_toolbar_prev_button);
			ImageButton imgbtnArtNext = (ImageButton) findViewById(R.id.art_toolbar_next_button);

			if (mDisableNavButton) {
				imgbtnArtPrev.setVisibility(View.GONE);
				imgbtnArtNext.setVisibility(View.GONE);
			} else {
				imgbtnArtPrev.setVisibility(View.VISIBLE);
				imgbtnArtNext.setVisibility(View.VISIBLE);
			}
			imgbtnArtShare = (ImageButton) findViewById(R.id.art_toolbar_share_button);

			ImageButton imgbtnArtBack = (ImageButton) findViewById(R.id.art_toolbar_back_button);
			imgbtnArtPrev.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Decrements before checking: at position 0 it becomes -1, fails the range
					// test, shows the toast and is reset to 0.
					mArtPosition--;
					if (mArtPosition < mArtListIdData.size()
							&& mArtPosition >= 0) {
						ArticleId artid = mArtListIdData.get(mArtPosition);
						mArticleId = artid.getArt_id();
						reloadUI();
					} else {
						CommonTool.showToastTip(v.getContext(), "已经到第一篇文章！");
						mArtPosition = 0;
					}
				}
			});
			imgbtnArtNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// With a list of 5 at position 4, it becomes 5, fails the range test and is
					// reset to size - 1 = 4.
					mArtPosition++;
					if (mArtPosition < mArtListIdData.size()
							&& mArtPosition >= 0) {
						ArticleId artid = mArtListIdData.get(mArtPosition);
						mArticleId = artid.getArt_id();
						reloadUI();
					} else {
						CommonTool.showToastTip(v.getContext(),
								"已经到当前分页的最后一篇文章！");
						mArtPosition = mArtListIdData.size() - 1;
					}
				}
			});

			// 分享事件
			imgbtnArtShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PlatformContentTool.shareEvent(SiteArticleViewActivity.this, v,
							articleTitle, mArticleSummary, articleUrl,
							mArticleId, img_url);
				}
			});

			if (isFromTab) {
				imgbtnArtBack.setImageResource(R.drawable.menu);
				((TextView) findViewById(R.id.art_toolbar_back_word)).setText(R.string.head_left_menu);
			}
			imgbtnArtBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isFromTab) {
						// Relies on the static slidingView of TabActivity being set whenever the
						// page was opened from a tab.
						TabActivity.slidingView.showLeftOrMain();
					} else {
						finish();
						CommonTool.closeAnimation(SiteArticleViewActivity.this);
					}
				}
			});
			// First load of the resolved article.
			reloadUI();
		}
	}

	/**
	 * 在这个页面用友盟统计
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Back first steps through the WebView's own history; only when none is left does it leave the
	 * page, through super for tab entries and by finishing otherwise.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wvArtShow.canGoBack()) {
			wvArtShow.goBack(); // goBack()表示返回WebView的上一页面
			bReturn = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromTab) {
				bReturn = super.onKeyDown(keyCode, event);
			} else {
				finish();
				CommonTool.closeAnimation(SiteArticleViewActivity.this);
				bReturn = true;
			}
		} else
			bReturn = super.onKeyDown(keyCode, event);
		return bReturn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mRequestCode == requestCode) {
			reloadUI();
		}
	}

	/**
	 * Called from onCreate, from prev/next and from onActivityResult; each call enables script,
	 * adds the bridge under the same name and loads the current mArticleId.
	 */
	private void reloadUI() {
		pb.setVisibility(View.VISIBLE);
		pb_text.setVisibility(View.VISIBLE);
		imgbtnArtShare.setClickable(false);
		ws = wvArtShow.getSettings();
		// The page is fetched over https and needs no local files, so script on it that can
		// reach the bridge is the server's own.
		ws.setAllowFileAccess(false);
		ws.setJavaScriptEnabled(true);

		wvArtShow.addJavascriptInterface(new ArtShowPlugin(), "artShowAction");
		// The URL carries only app_baike_id and mArticleId, so changing mArticleId before this
		// call is enough to switch articles.
		String url = "https://www1.vallavex.com/" + "api.php" + "?" + "m=article&"
				+ "a=view2&" + "baike_id=" + app_baike_id + "&"
				+ "article_id=" + mArticleId;
		pullWvArtShow.showHeadView();
		wvArtShow.loadUrl(url);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Recreated here if null, so touches on the WebView and on the activity both reach the
		// gesture listener.
		if (null == mGestureDetector) {
			mGestureDetector = new GestureDetector(
					new OverrideGestureListener(this));
		}
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (null == mGestureDetector) {
			mGestureDetector = new GestureDetector(
					new OverrideGestureListener(this));
		}
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * 文章展示 Javascript 接口
	 */
	private class ArtShowPlugin {
		/**
		 * 显示图片
		 * 
		 * @param imgsrc
		 *            图片资源 URL
		 */

		public void showImg(String imgsrc) {
			// Opens an enlarged image only when the network check passes and the source contains
			// the image host after its first character.
			if (CommonTool.checkNetWorkStatus(SiteArticleViewActivity.this,
					mRequestCode)) {
				if (TextUtils.indexOf(imgsrc, "att.welnetro.com") > 0) {
					String urlLinkNewTmp = null;
					// No underscore: "_950" goes before the extension, so "p/a.jpg" becomes
					// "p/a_950.jpg". With an underscore, the name is cut at the first underscore
					// and "_950" plus the extension is added, so "p/a_200.jpg" becomes
					// "p/a_950.jpg".
					if (imgsrc.indexOf("_") < 0) {
						urlLinkNewTmp = imgsrc.substring(0,
								imgsrc.lastIndexOf("."));
						urlLinkNewTmp = urlLinkNewTmp
								+ "_950"
								+ imgsrc.substring(imgsrc.lastIndexOf("."));
					} else if (imgsrc.indexOf("_") > 0) {
						urlLinkNewTmp = imgsrc.substring(0,
								imgsrc.indexOf("_"));
						urlLinkNewTmp = urlLinkNewTmp
								+ "_950"
								+ imgsrc.substring(imgsrc.lastIndexOf("."));
					}
					// Stays null when the underscore is the first character, since neither branch
					// then runs.
					final String imgURL = urlLinkNewTmp;
					new Thread(new Runnable() {
						public void run() {
							// Hands the rewritten URL to SiteArticleImageShowActivity under the
							// "imgURL" extra.
							Intent itent = new Intent();
							itent.setClass(SiteArticleViewActivity.this,
									SiteArticleImageShowActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("imgURL", imgURL);
							itent.putExtras(bundle);
							startActivity(itent);
						}
					}).start();
				}
			}
		}

		public void getArticleTitle(String title) {
			// The page sends the title URL-encoded, so it is decoded before being kept for
			// sharing.
			articleTitle = URLDecoder.decode(title);
			Log.d("标题", articleTitle);
		}

		public void getArticleSummary(String summary) {
			mArticleSummary = URLDecoder.decode(summary);
			Log.d("摘要", mArticleSummary);
		}

		public void getArticleDomain(String domain) {
			// Kept as given and used as the shared link.
			articleUrl = domain;
			Log.d("域名", articleUrl);
		}

		public void getArticleImageUrl(String imageUrl) {
			img_url = imageUrl;
			Log.d("图片", img_url);
		}

		/**
		 * 重新加载当前文章
		 */
		public void loadPage() {
			// Same URL as reloadUI, but the loading views and the share button state are left as
			// they are.
			final String url = "https://www1.vallavex.com/" + "api.php?" + "m=article&"
					+ "a=view2&" + "baike_id=" + app_baike_id + "&"
					+ "article_id=" + mArticleId;
			// Bridge calls arrive on the WebView's own thread; the WebView is driven from the UI
			// thread.
			runOnUiThread(new Runnable() {
				public void run() {
					wvArtShow.loadUrl(url);
				}
			});
		}

		/**
		 * 模拟返回键
		 */
		public void backLast() {
			runOnUiThread(new Runnable() {
				public void run() {
					// Passes a null event, so back follows the same path as the hardware key:
					// WebView history first, then leaving the page.
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
		}
		
	}
}
