package com.vallavex.qiye.model;

import java.util.List;

public class BodyScratches {
	public int payout_amount;
	public List<Interval> intervals;
}
