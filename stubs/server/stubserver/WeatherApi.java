/*
 * Part of the replacement server (see ReplacementServer): stands in for the weather service
 * (m.weather.com.cn/data/<city code>.html: three days from today with a car-wash index, from
 * data/weather/forecast.json) and the company's car endpoints m=app_car&a=get_plate_rule (the tail
 * digits barred today and tomorrow in a city, from data/weather/plate_rule.json; citytype 0 for a city
 * without restriction, status 0 for a city with no rule on record) and
 * a=get_insurance_phone (insurance companies' numbers, data/weather/insurance_phone.json).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherApi extends Api {

	public boolean answer(Request q, Reply r) throws Exception {
		if (q.host.equals("m.weather.com.cn") && q.path.matches("/data/\\d+\\.html")) {
			JSONObject city = dataObject("weather", "forecast.json").optJSONObject(q.path.replaceAll("\\D", ""));
			if (city == null)
				r.status(404).text("not found");
			else
				r.json(new JSONObject().put("weatherinfo", weather(city)));
			return true;
		}
		switch (q.route()) {
		case "/api.php?m=app_car&a=get_plate_rule":
			if (CoreApi.company(q.p("baikeid")) == null) {
				r.json(envelope(0, "no such company"));
				return true;
			}
			JSONArray rule = dataObject("weather", "plate_rule.json").optJSONArray(q.p("city", ""));
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
			if (rule == null)
				r.json(envelope(0, "no plate rule for this city"));
			else if (rule.length() == 0)
				r.json(envelope(1, new JSONObject().put("citytype", 0).put("today", "").put("tomorrow", "")));
			else
				r.json(envelope(1, new JSONObject().put("citytype", 1).put("today", rule.getString(day)).put("tomorrow", rule.getString((day + 1) % 7))));
			return true;
		case "/api.php?m=app_car&a=get_insurance_phone":
			r.json(CoreApi.company(q.p("baikeid")) == null ? envelope(0, "no such company") : envelope(1, dataArray("weather", "insurance_phone.json")));
			return true;
		}
		return false;
	}

	/** today's date and weekday, the three days' weather and temperatures, and washing advised unless rain, snow or sand comes in two days */
	static JSONObject weather(JSONObject city) throws Exception {
		Calendar now = Calendar.getInstance();
		JSONArray days = city.getJSONArray("days");
		JSONObject w = new JSONObject().put("city", city.getString("city"))
				.put("date_y", new SimpleDateFormat("yyyy年M月d日").format(now.getTime()))
				.put("week", "星期" + "日一二三四五六".charAt(now.get(Calendar.DAY_OF_WEEK) - 1));
		for (int i = 0; i < 3; i++)
			w.put("weather" + (i + 1), days.getJSONArray(i).getString(0)).put("temp" + (i + 1), days.getJSONArray(i).getString(1));
		String soon = w.getString("weather1") + w.getString("weather2");
		return w.put("index_xc", soon.matches(".*[雨雪沙].*") ? "不宜" : "适宜");
	}
}
