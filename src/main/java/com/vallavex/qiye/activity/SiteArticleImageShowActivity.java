/*
 * Shows one article image full screen. onCreate reads the "imgURL" extra, stores it as the
 * ImageView's tag and starts ArtImageDownloadTask. The task shows the progress view, fetches the
 * bitmap off the UI thread, and then either displays it or closes the screen with an error toast.
 * A missing extra closes the screen at once, and tapping the image or pressing back also closes
 * it.
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.mobclick.android.MobclickAgent;

/**
 * 文章详情内,标题或内容添加一张图片显示
 * 
 */
public class SiteArticleImageShowActivity extends Activity {

  View pb;
  ImageView iv;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.common_image_show);
    pb = findViewById(R.id.art_show_iv_loading_pb);
    iv = (ImageView) findViewById(R.id.art_show_iv);
    iv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    Bundle bundle = this.getIntent().getExtras();
    if (bundle != null) {
      String imgURL = bundle.getString("imgURL");
      if (imgURL != null) {
        // 异步更新图url
        iv.setTag(imgURL);
        new ArtImageDownloadTask().execute(iv);
        return;
      }
    }
    CommonTool.showToastTip(SiteArticleImageShowActivity.this, "读取图片出错,请稍后再试:(");
    finish();
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * 按下返回键时关闭显示
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  public class ArtImageDownloadTask extends AsyncTask<ImageView, Void, Bitmap> {
    private ImageView view;

    @Override
    protected Bitmap doInBackground(ImageView... views) {
      // Calling publishProgress from the background thread makes onProgressUpdate run on the UI
      // thread, which shows the spinner and hides the image before the download starts.
      this.publishProgress();
      Bitmap bmp = null;
      ImageView view = views[0];
      Activity activity = (Activity) view.getContext();
      if (view.getTag() != null) {
        String imgURL = (String) view.getTag();
        bmp = CommonTool.getBitmapFromUrl(imgURL, activity);
      }
      this.view = view;
      return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      pb.setVisibility(View.GONE);
      // A null bitmap, from a missing tag or a failed fetch, closes the screen with the same toast
      // as a missing URL.
      if (result != null) {
        view.setImageBitmap(result);
        iv.setVisibility(View.VISIBLE);
      } else {
        CommonTool.showToastTip(SiteArticleImageShowActivity.this, "读取图片出错,请稍后再试:(");
        finish();
      }
      view = null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
      pb.setVisibility(View.VISIBLE);
      iv.setVisibility(View.GONE);
    }

  }

}
