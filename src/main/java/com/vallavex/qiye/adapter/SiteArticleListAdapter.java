/*
 * ArrayAdapter of articles whose getView reuses recycled rows through an ItemViewCache kept in the
 * view tag. It then fills the text fields with dealListItemView and the picture with
 * dealListItemViewImage, in that order. The cache finds each child view on first request and keeps
 * it for later calls. Each time the picture view is fetched, its size is capped to a third of the
 * screen width and to three summary lines of height. A missing publish time is shown as time zero
 * rather than failing.
 */
package com.vallavex.qiye.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.task.ImageLoader;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.CommonTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SiteArticleListAdapter extends ArrayAdapter<Article> {

	private Context mContext = null;
	LayoutInflater inflater = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Static so the static ItemViewCache can read the screen width; each new adapter sets it to
	 * the same application object.
	 */
	static ApplicationEx app = null;
	public SiteArticleListAdapter(Context context, List<Article> artListData) {
		super(context, 0, artListData);
		mContext = context;

		inflater = LayoutInflater.from(mContext);
		// The application object must be an ApplicationEx or this cast throws.
		app = (ApplicationEx)context.getApplicationContext();
		
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Article getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		ItemViewCache viewCache = null;

		if (convertView == null) {
			view = inflater.inflate(R.layout.baike_site_article_list_item,
					null);
			viewCache = new ItemViewCache(view);
			// Only new rows get a cache; recycled rows bring theirs back through getTag.
			view.setTag(viewCache);
		} else {
			view = convertView;
			viewCache = (ItemViewCache) convertView.getTag();
		}

		// 处理文章基本信息
		dealListItemView(view, viewCache, position);
		// 处理列表文章图片
		dealListItemViewImage(view, viewCache, position);

		return view;
	}

	private void dealListItemView(View convertView, ItemViewCache cache,
			int position) {

		Article art = this.getItem(position);

		TextView textViewArtTitle = cache.getTextViewArtTitle();
		textViewArtTitle.setText(art.art_title);

		TextView textViewArtSummary = cache.getTextViewArtSummary();
		textViewArtSummary.setText(art.art_summary);

		TextView mTextViewArtViews = cache.getTextViewArtViews();
		mTextViewArtViews.setText("浏览:" + art.art_views);

		TextView mTextViewArtTime = cache.getTextViewArtTime();

		// A null publish time leaves 0, the epoch start; otherwise seconds become milliseconds,
		// e.g. "90" gives 90000.
		Long longTime = 0L;
		if (art.art_public_time != null) {
			longTime = Long.valueOf(art.art_public_time) * 1000L;
		}

		mTextViewArtTime.setText(sdf.format(new Date(longTime)));
	}

	private void dealListItemViewImage(View convertView, ItemViewCache cache,
			int position) {

		Article art = this.getItem(position);

		if (art != null) {

			String img_url = art.art_image_url;

			ImageView imageView = cache.getImageView();

			// Hidden first so a recycled row that showed a picture does not keep it when this
			// article has no image URL.
			imageView.setVisibility(View.GONE);
			
			if (!CommonTool.isEmpty(img_url)) {
				imageView.setVisibility(View.VISIBLE);
				
				ImageLoader imgLoader = new ImageLoader();
				
				Bitmap bitmap = imgLoader.loadImg(img_url, imageView);

				if (bitmap == null) { // 图片没有加载出来,放默认图片
					
					// FIT_CENTER is set only on the placeholder path; the bitmap path leaves the
					// scale type as it is.
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

					imageView.setImageResource(R.drawable.index_no_pic);
				} else {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Wraps one inflated row and finds each child view by id on its first request, storing it for
	 * later calls.
	 */
	private static class ItemViewCache {
		private View baseView = null;

		private TextView mTextViewArtTitle = null;
		private TextView mTextViewArtSummary = null;
		private TextView mTextViewArtViews = null;
		private TextView mTextViewArtTime = null;

		private ImageView mImageView = null;

		public ItemViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTextViewArtTitle() {
			if (mTextViewArtTitle == null) {
				mTextViewArtTitle = (TextView) baseView
						.findViewById(R.id.art_list_title);
			}

			return mTextViewArtTitle;
		}

		public TextView getTextViewArtSummary() {
			if (mTextViewArtSummary == null) {
				mTextViewArtSummary = (TextView) baseView
						.findViewById(R.id.art_list_summary);
			}

			return mTextViewArtSummary;
		}

		public TextView getTextViewArtViews() {
			if (mTextViewArtViews == null) {
				mTextViewArtViews = (TextView) baseView
						.findViewById(R.id.art_list_views);
			}

			return mTextViewArtViews;
		}

		public TextView getTextViewArtTime() {
			if (mTextViewArtTime == null) {
				mTextViewArtTime = (TextView) baseView
						.findViewById(R.id.art_list_time);
			}

			return mTextViewArtTime;
		}

		public ImageView getImageView() {
			if (mImageView == null) {
				mImageView = (ImageView) baseView
						.findViewById(R.id.art_list_img);
			}
			
			// The bounds below are reapplied on every call, each time from the summary's current
			// line height.
			mImageView.setAdjustViewBounds(true);
			
			// The summary view is looked up here too because the max height depends on it, even if
			// getTextViewArtSummary was never called.
			if(mTextViewArtSummary == null){
				mTextViewArtSummary = (TextView) baseView
						.findViewById(R.id.art_list_summary);
			}
			
			
			mImageView.setMaxWidth(app.screenWidth / 3);
			// e.g. a 40 px line height with 6 px top and bottom padding caps the height at 132 px.
			mImageView.setMaxHeight(mTextViewArtSummary.getLineHeight() * 3
					+ mTextViewArtSummary.getPaddingTop() + mTextViewArtSummary.getPaddingBottom());
			
			return mImageView;
		}
	}
}
