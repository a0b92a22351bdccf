package com.vallavex.qiye.model;

public class YuyueType {
	public String id;
	public String type;
}
