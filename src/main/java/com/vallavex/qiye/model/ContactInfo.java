package com.vallavex.qiye.model;

import java.io.Serializable;

public class ContactInfo implements Serializable {
	public String name;
	public String intro;
	public String address;
	public String logo;
	public String phone;
	public String docidcn;
	public double lon;
	public double lat;
}
