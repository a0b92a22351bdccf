package com.vallavex.qiye.model;

public class ShopsInCity {
	public String shop_id;
	public String shop_name;
	public double latitude;
	public double longitude;
}
