package com.vallavex.qiye.model;

import java.util.List;
import java.util.Map;

public class WendaQuestion {
	public int id;
	public String question;
	public String usernick;
	public String question_time;
	public int reply_total;
	public String referer;
	public String sid;
	public String isedit;
	public List<Map<String, String>> tags;
}
