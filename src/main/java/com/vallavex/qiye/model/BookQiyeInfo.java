package com.vallavex.qiye.model;

public class BookQiyeInfo {
	public int baikeid;
	public String name;
	public String time;
	public String telephone;
	public int count;
	public String remark;
}
