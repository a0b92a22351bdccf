package com.vallavex.qiye.model;

public class BranchStoreInfo {
	public String id;
	public String name;
	private String address;
	private String[] branchTel;
	private String[] branchTel_des;
	private String openinghours;
	private String transit;
	private String characteristic;
	private String city;
	// NaN: no coordinates (no distance is worked out, the map finds them invalid)
	public double latitude = Double.NaN;
	public double longitude = Double.NaN;
	// negative: distance unknown
	private float distance = -1;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String[] getBranchTel() {
		return branchTel;
	}

	public void setBranchTel(String[] branchTel) {
		this.branchTel = branchTel;
	}

	public String[] getBranchTel_des() {
		return branchTel_des;
	}

	public void setBranchTel_des(String[] branchTel_des) {
		this.branchTel_des = branchTel_des;
	}

	public String getOpeninghours() {
		return openinghours;
	}

	public void setOpeninghours(String openinghours) {
		this.openinghours = openinghours;
	}

	public String getTransit() {
		return transit;
	}

	public void setTransit(String transit) {
		this.transit = transit;
	}

	public String getCharacteristic() {
		return characteristic;
	}

	public void setCharacteristic(String characteristic) {
		this.characteristic = characteristic;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}
}
