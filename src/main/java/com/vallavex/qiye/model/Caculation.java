package com.vallavex.qiye.model;

import java.util.List;

public class Caculation {
	public double vat_rate;
	public double purchase_rate;
	public int license;
	public int vehicle;
	public int compulsory;
	public double loss;
	public double pilfer;
	public double nature;
	public double non_deductible;
	public double iability;
	public int person;
	public List<ThridInsurace> thirds;
	public List<GlassBreakage> glass_breakages;
	public String[] years;
	public double[] month_rates;
	public List<Loan> loans;
	public List<BodyScratches> scratchesS;
}
