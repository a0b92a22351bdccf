package com.vallavex.qiye.model;

public class EnterpriseShopTel {
	public String telephone_type;
	public String telephone;
}
