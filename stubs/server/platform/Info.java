// Part of the platform server stand-in (see PlatformServer): notices and help articles (news), and the
// service areas (cities, their districts, their business districts).
package platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class Info {
	static void register(PlatformServer s) {
		// cate 1 notices, 2 and 3 the help centre's tabs; newest first, 10 a page
		s.secured("news/lists", c -> {
			String cate = c.get("cate");
			List<JSONObject> news = s.rows("news");
			news.removeIf(n -> !n.optString("cate").equals(cate));
			news.sort((a, b) -> b.optString("addtime").compareTo(a.optString("addtime")));
			int page = Integer.parseInt(c.opt("page", "1"));
			JSONArray lists = new JSONArray();
			for (int i = (page - 1) * Orders.PAGE; i < Math.min(news.size(), page * Orders.PAGE); i++) {
				JSONObject n = news.get(i);
				lists.put(new JSONObject().put("id", n.optString("id")).put("title", n.optString("title"))
						.put("addtime", n.optString("addtime")));
			}
			return new JSONObject().put("lists", lists);
		});
		s.secured("news/one", c -> {
			JSONObject n = s.find("news", "id", c.get("id"));
			if (n == null) {
				throw new PlatformServer.Refusal("文章不存在");
			}
			return new JSONObject().put("info", new JSONObject().put("title", n.optString("title"))
					.put("addtime", n.optString("addtime")).put("content", n.optString("content")));
		});

		s.secured("getcity", c -> {
			JSONArray lists = new JSONArray();
			for (JSONObject city : s.rows("cities")) {
				lists.put(city);
			}
			return new JSONObject().put("lists", lists);
		});
		s.secured("getdistrict", c -> {
			JSONArray lists = new JSONArray();
			for (JSONObject d : s.rows("districts")) {
				if (d.optString("cityid").equals(c.get("cityid"))) {
					lists.put(district(s, d));
				}
			}
			return new JSONObject().put("nopage_lists", lists);
		});
		s.secured("getbizdistrict", c -> {
			JSONArray lists = new JSONArray();
			for (JSONObject b : s.rows("bizdistricts")) {
				if (b.optString("districtid").equals(c.get("districtid"))) {
					JSONObject d = district(s, s.find("districts", "districtid", b.optString("districtid")));
					JSONObject station = s.find("stations", "stationid", b.optString("stationid"));
					lists.put(new JSONObject().put("cityid", d.optString("cityid")).put("cityname", d.optString("cityname"))
							.put("pingyin", b.optString("pinyin")).put("allianceid", d.optString("allianceid"))
							.put("alliancename", d.optString("alliancename"))
							.put("bizdistrictid", b.optString("bizdistrictid"))
							.put("bizdistrictname", b.optString("bizdistrictname"))
							.put("districtid", d.optString("districtid")).put("districtname", d.optString("districtname"))
							.put("stationid", b.optString("stationid")).put("stationname", station.optString("stationname")));
				}
			}
			return new JSONObject().put("nopage_lists", lists);
		});
	}

	/** A district with its city's name. */
	private static JSONObject district(PlatformServer s, JSONObject d) throws Exception {
		JSONObject city = s.find("cities", "cityid", d.optString("cityid"));
		return new JSONObject(d.toString()).put("cityname", city.optString("cityname"));
	}
}
