package com.vallavex.qiye.model;

public class Interval {
	public String type;
	public int price;
}
