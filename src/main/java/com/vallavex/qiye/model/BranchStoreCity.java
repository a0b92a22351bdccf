package com.vallavex.qiye.model;

public class BranchStoreCity {
	private String cityId;
	private String cityName;
	private String[] shopId;
	private String[] shopName;

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setShopId(String[] shopId) {
		this.shopId = shopId;
	}

	public void setShopName(String[] shopName) {
		this.shopName = shopName;
	}
}
