package com.vallavex.qiye.model;

public class WendaComment {
	public int id;
	public String comment;
	public String usernick;
	public String comment_time;
	public String referer;
	public String sid;
}
