package com.vallavex.qiye.model;

public class Loan {
	public String year;
	public double month_rate;
}
