/*
 * Serializable article record with public fields for its ids, type, advertisement link, title,
 * summary, content, publish time, view count and image URL. The favourite-display flag is private
 * and is set through its setter. Implementing Serializable lets an Article travel whole in an
 * Intent or an AppParcelable.
 */
package com.vallavex.qiye.model;

import java.io.Serializable;

public class Article implements Serializable {
	public String id;
	public int type;
	public int art_id;
	public String advertise_url;
	public String art_title;
	public String art_summary;
	public String art_content;
	public String art_public_time;
	public long art_views;
	public String art_image_url;
	private int art_is_fav_show;

	public int getArt_id() {
		return art_id;
	}

	public void setArt_id(int art_id) {
		this.art_id = art_id;
	}

	public void setArt_title(String art_title) {
		this.art_title = art_title;
	}

	public void setArt_summary(String art_summary) {
		this.art_summary = art_summary;
	}

	public void setArt_image_url(String art_image_url) {
		this.art_image_url = art_image_url;
	}

	public void setArt_is_fav_show(int art_is_fav_show) {
		this.art_is_fav_show = art_is_fav_show;
	}
}
