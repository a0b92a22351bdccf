/*
 * Lists overdue articles with title, content, view count, publish time and an optional picture,
 * using its own row layout. Rows are recycled through a ViewHolder stored as the view tag, so
 * inflation and lookups happen only for new rows. When a row is inflated the picture is capped to
 * a third of the screen width and to the height of three lines of summary text, so it sits beside
 * the summary. Publish time is epoch seconds formatted as "yyyy-MM-dd HH:mm", and an empty image
 * URL hides the picture.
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
import com.vallavex.qiye.util.ApplicationEx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IndexTuiguangOverDueItemImageAdapter extends BaseAdapter {

	private List<Article> lstTuiguang;
	private Context context;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private ApplicationEx app = null;
	public IndexTuiguangOverDueItemImageAdapter(List<Article> lstTuiguang,
			Context context) {
		this.lstTuiguang = lstTuiguang;
		this.context = context;
		// The application object must be an ApplicationEx; any other type makes this cast throw
		// when the adapter is built.
		app = (ApplicationEx)context.getApplicationContext();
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
					R.layout.index_tuiguang_overdue_item, null);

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
			// adjustViewBounds is needed for the max width and height below to take effect.
			viewHolder.imageView.setAdjustViewBounds(true);
			// A third of the screen width, e.g. 1080 px gives 360 px.
			viewHolder.imageView.setMaxWidth(app.screenWidth / 3);
			// Three summary lines plus vertical padding, e.g. a 40 px line height with 6 px top
			// and bottom gives 132 px.
			viewHolder.imageView.setMaxHeight(viewHolder.textViewTuiguangContent.getLineHeight() * 3
					+ viewHolder.textViewTuiguangContent.getPaddingTop() + viewHolder.textViewTuiguangContent.getPaddingBottom());
			// The size caps are set only here, so recycled rows keep them without recomputation.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final String title = lstTuiguang.get(position).art_title;
		final String content = lstTuiguang.get(position).art_content;
		final String views = "" + lstTuiguang.get(position).art_views;
		final String time = lstTuiguang.get(position).art_public_time;
		
		// Seconds to milliseconds, e.g. "90" becomes 90000.
		Long longTime = Long.valueOf(time) * 1000L;
		
		viewHolder.textViewTuiguangTime
				.setText(sdf.format(new Date(longTime)));
		viewHolder.textViewTuiguangTitle.setText(title);
		viewHolder.textViewTuiguangContent.setText(content);
		viewHolder.textViewTuiguangViews.setText("浏览：" + views);

		String url = lstTuiguang.get(position).art_image_url;

		// 图片延迟加载部分
		viewHolder.imageView.setVisibility(View.VISIBLE);
		
		// The visibility reset above undoes GONE left on a recycled row by an article without a
		// picture.
		if (!android.text.TextUtils.isEmpty(url)) {
			ImageLoader imgLoader = new ImageLoader();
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

	static class ViewHolder {
		TextView textViewTuiguangTitle;
		TextView textViewTuiguangContent;
		TextView textViewTuiguangTime;
		TextView textViewTuiguangViews;
		ImageView imageView;
	}

}
