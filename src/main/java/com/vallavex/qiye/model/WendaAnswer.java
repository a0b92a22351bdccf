package com.vallavex.qiye.model;

public class WendaAnswer {
	public int answer_id;
	public String answer;
	public String answer_nick;
	public String answer_time;
	public int accept_state;
	public int vote_total;
	public int comment_total;
	public String referer;
	public String sid;
	public String isedit;
}
