/*
 * Part of the replacement server (see ReplacementServer): stands in for the company's shop endpoints
 * (m=baike, a=get_shop_city_list / get_shop_list / get_shop_info on any host) with the shops kept in
 * stubs/server/data/shops/shops.json (id, name, cityid, cityname, address, latitude, longitude,
 * telephone[{telephone,telephonetype}], openinghours, transit, characteristic).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopsApi extends Api {

	public boolean answer(Request q, Reply r) throws Exception {
		if (!"baike".equals(q.p("m")))
			return false;
		String a = q.p("a", "");
		if (!a.equals("get_shop_city_list") && !a.equals("get_shop_list") && !a.equals("get_shop_info"))
			return false;
		if (q.p("baike_id", "").isEmpty()) {
			r.json(new JSONObject().put("status", 0).put("msg", "baike_id missing"));
			return true;
		}
		JSONArray shops = dataArray("shops", "shops.json");
		if (a.equals("get_shop_city_list")) {
			JSONArray cities = new JSONArray();
			JSONObject city = null;
			for (int i = 0; i < shops.length(); i++) {
				JSONObject s = shops.getJSONObject(i);
				if (city == null || !city.getString("cityid").equals(s.getString("cityid"))) {
					city = new JSONObject().put("cityid", s.getString("cityid")).put("cityname", s.getString("cityname"))
							.put("cityshop", new JSONArray());
					cities.put(city);
				}
				city.getJSONArray("cityshop").put(new JSONObject().put("shopid", s.getString("id")).put("shopname", s.getString("name"))
						.put("latitude", s.getDouble("latitude")).put("longitude", s.getDouble("longitude")));
			}
			r.json(envelope(1, cities));
		} else if (a.equals("get_shop_list")) {
			// "全部" or no city lists every city
			String cityName = q.p("city_name", "全部");
			JSONArray list = new JSONArray();
			for (int i = 0; i < shops.length(); i++) {
				JSONObject s = shops.getJSONObject(i);
				if (cityName.equals("全部") || cityName.equals(s.getString("cityname")))
					list.put(s);
			}
			r.json(envelope(1, list));
		} else {
			for (int i = 0; i < shops.length(); i++)
				if (shops.getJSONObject(i).getString("id").equals(q.p("shop_id"))) {
					r.json(envelope(1, shops.getJSONObject(i)));
					return true;
				}
			r.json(new JSONObject().put("status", 0).put("msg", "no such shop"));
		}
		return true;
	}
}
