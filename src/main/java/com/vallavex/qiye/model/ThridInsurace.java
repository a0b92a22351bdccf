package com.vallavex.qiye.model;

public class ThridInsurace {
	public String base;
	public int price;
}
