package com.vallavex.qiye.model;

import java.util.List;

public class EnterpriseShopInfo {
	public String shop_id;
	public String shop_name;
	public String city_name;
	public List<EnterpriseShopTel> telephones;
}
