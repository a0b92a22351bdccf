package com.vallavex.qiye.model;

public class YuyueTypeHelp {
	public String id;
	public String category;
	public String desc;
}
