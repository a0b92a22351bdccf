package com.vallavex.qiye.model;

public class WeatherObject {
	public String date;
	public String week;
	public String xiche;
	public String temp1;
	public String desc1;
	public String temp2;
	public String desc2;
	public String temp3;
	public String desc3;
}
