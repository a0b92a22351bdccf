package com.vallavex.qiye.model;

import java.io.Serializable;

public class ArticleId implements Serializable {
	private int art_id;

	public int getArt_id() {
		return art_id;
	}

	public void setArt_id(int art_id) {
		this.art_id = art_id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ArticleId && ((ArticleId) o).art_id == art_id;
	}

	@Override
	public int hashCode() {
		return art_id;
	}
}
