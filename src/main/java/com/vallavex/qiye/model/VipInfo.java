package com.vallavex.qiye.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VipInfo {
	// 4: not applied, until the member record says otherwise
	private int vip_Status = 4;
	private String vip_EndTime;
	private String cardnum;
	private String cardname;
	private String failReason;

	public void setMemberData(JSONObject value) throws JSONException {
		vip_Status = value.getInt("status");
		vip_EndTime = value.optString("endtime", null);
		cardnum = value.optString("cardnum", null);
		cardname = value.optString("cardname", null);
		failReason = value.optString("reason", null);
	}

	public int getVip_Status() {
		return vip_Status;
	}

	public String getVip_EndTime() {
		return vip_EndTime;
	}

	public String getCardnum() {
		return cardnum;
	}

	public String getCardname() {
		return cardname;
	}

	public String getFailReason() {
		return failReason;
	}
}
