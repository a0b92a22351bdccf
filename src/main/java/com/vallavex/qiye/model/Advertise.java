/*
 * Plain data holder for an advertisement's fields, with no logic.
 */
package com.vallavex.qiye.model;

public class Advertise {
	public String serids;
	public int count;
	public int noticeID;
	public String title;
	public String packagename;
}
