package com.vallavex.qiye.model;

public class GlassBreakage {
	public int type;
	public double rate;
}
