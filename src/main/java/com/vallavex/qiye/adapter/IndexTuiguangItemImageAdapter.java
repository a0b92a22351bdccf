/*
 * Lists articles as rows showing title, content, view count, publish time and an optional picture.
 * getView inflates a row only when no recycled view is given, caches its child views in a
 * ViewHolder kept as the view's tag, then fills that holder from the article at the position. The
 * publish time is held as epoch seconds and shown as "yyyy-MM-dd HH:mm" after conversion to
 * milliseconds. An article with an empty image URL gets its picture hidden.
 */
package com.vallavex.qiye.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.task.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IndexTuiguangItemImageAdapter extends BaseAdapter {

	private List<Article> lstTuiguang;
	private Context context;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public IndexTuiguangItemImageAdapter(List<Article> lstTuiguang,
			Context context) {
		this.lstTuiguang = lstTuiguang;
		this.context = context;
	}

	public int getCount() {
		return lstTuiguang.size();
	}

	public Article getItem(int index) {
		return lstTuiguang.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.index_tuiguang_item, null);

			viewHolder = new ViewHolder();
			viewHolder.textViewTuiguangTitle = (TextView) convertView
					.findViewById(R.id.txt_tuiguang_title);
			viewHolder.textViewTuiguangContent = (TextView) convertView
					.findViewById(R.id.txt_tuiguang_summary);

			viewHolder.textViewTuiguangTime = (TextView) convertView
					.findViewById(R.id.txt_tuiguang_time);

			viewHolder.textViewTuiguangViews = (TextView) convertView
					.findViewById(R.id.txt_tuiguang_views);

			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_tuiguang_img);
			// The tag lets later calls with this recycled row skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final String title = lstTuiguang.get(position).art_title;
		final String content = lstTuiguang.get(position).art_content;
		final String views = "" + lstTuiguang.get(position).art_views;
		final String time = lstTuiguang.get(position).art_public_time;
		
		// Seconds to milliseconds, e.g. "90" becomes 90000; time must be a decimal number string
		// for Long.valueOf.
		Long longTime = Long.valueOf(time) * 1000L;
		
		viewHolder.textViewTuiguangTime
				.setText(sdf.format(new Date(longTime)));
		viewHolder.textViewTuiguangTitle.setText(title);
		viewHolder.textViewTuiguangContent.setText(content);
		viewHolder.textViewTuiguangViews.setText("浏览：" + views);

		String url = lstTuiguang.get(position).art_image_url;

		// 图片延迟加载部分
		viewHolder.imageView.setVisibility(View.VISIBLE);
		
		// Visibility was reset just above because a recycled row may still be GONE from an earlier
		// article without a picture.
		if (!android.text.TextUtils.isEmpty(url)) {
			ImageLoader imgLoader = new ImageLoader();
			// The ImageView is passed to loadImg as well; here only the returned bitmap is
			// handled.
			Bitmap bitmap = imgLoader.loadImg(url, viewHolder.imageView);
			if (bitmap == null) { // 图片没有加载出来,放默认图片
				viewHolder.imageView
						.setImageResource(R.drawable.index_no_pic);
			} else {
				viewHolder.imageView.setImageBitmap(bitmap);
			}
		} else {
			viewHolder.imageView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * One row's child views, looked up once when the row is inflated.
	 */
	static class ViewHolder {
		TextView textViewTuiguangTitle;
		TextView textViewTuiguangContent;
		TextView textViewTuiguangTime;
		TextView textViewTuiguangViews;
		ImageView imageView;
	}

}
