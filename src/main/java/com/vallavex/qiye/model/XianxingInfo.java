package com.vallavex.qiye.model;

public class XianxingInfo {
	public int cityType;
	public String today;
	public String tomorrow;
}
