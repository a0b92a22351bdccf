package com.vallavex.qiye.model;

public class CurrentLocation {
	public String city;
	public double latitude;
	public double longitude;
}
