package com.vallavex.qiye.model;

public class Qualification {
	public String chinese_name;
	public String registration_number;
	public String capital;
	public String manage_scope;
	public String property;
	public String operating_status;
	public String address;
	public String authorities;
	public String register_time;
	public String endtime;
	public String representative;
	public boolean isQualification;
}
