package com.vallavex.qiye.model;

import java.util.ArrayList;
import java.util.List;

public class CityShops {
	public String city_id;
	public String city_name;
	public List<ShopsInCity> cityshops;
	public ArrayList<BranchStoreInfo> branchStoreData;
}
