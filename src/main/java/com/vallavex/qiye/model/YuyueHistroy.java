package com.vallavex.qiye.model;

public class YuyueHistroy {
	public String id;
	public String shop_id;
	public String shop_name;
	public String address;
	public String status;
	public String type;
	public String remarks;
	public String time;
}
