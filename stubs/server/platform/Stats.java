// Part of the platform server stand-in (see PlatformServer): the clerk's income statistics, computed
// from the clerk's delivered orders, and the customers' comments on the clerk with their averages.
package platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

class Stats {
	private static final String[] LIST_KEYS = {"receiver_name", "point_addtime", "point_sudu", "point_service",
			"point_baozhuang", "point_system", "point_content"};

	static void register(PlatformServer s) {
		// income (clerk_cost) and count of delivered orders: today, this week, this month, or the
		// starttime..endtime range when one is given
		s.secured("dispatchtj", c -> {
			List<JSONObject> delivered = Orders.list(s, c.clerk, "3", c);
			JSONObject tj = new JSONObject();
			if (c.params.containsKey("starttime") || c.params.containsKey("endtime")) {
				total(tj, "searchcost", "searchcounts", delivered, day -> true);
			} else {
				LocalDate today = LocalDate.now();
				total(tj, "todaycost", "todaycounts", delivered, day -> day.equals(today));
				total(tj, "weekcost", "weekcounts", delivered, day -> !day.isBefore(today.with(DayOfWeek.MONDAY)));
				total(tj, "yuechcost", "yuecounts", delivered, day -> !day.isBefore(today.withDayOfMonth(1)));
			}
			return new JSONObject().put("tj", tj);
		});
		s.secured("commenttj", c -> {
			List<JSONObject> comments = comments(s, c.clerk);
			return new JSONObject().put("tj", new JSONObject()
					.put("compoint", average(comments, "point_system"))
					.put("comallpoint", "5")
					.put("commentcounts", String.valueOf(comments.size()))
					.put("point_sudu", average(comments, "point_sudu"))
					.put("point_service", average(comments, "point_service"))
					.put("point_baozhuang", average(comments, "point_baozhuang")));
		});
		s.secured("commentlist", c -> {
			List<JSONObject> comments = comments(s, c.clerk);
			int page = Integer.parseInt(c.opt("page", "1"));
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * Orders.PAGE; i < Math.min(comments.size(), page * Orders.PAGE); i++) {
				JSONObject comment = new JSONObject();
				for (String key : LIST_KEYS) {
					comment.put(key, comments.get(i).optString(key));
				}
				list.put(comment);
			}
			return new JSONObject().put("commentlist", list);
		});
	}

	private static void total(JSONObject tj, String costKey, String countKey, List<JSONObject> orders,
			Predicate<LocalDate> when) throws Exception {
		double cost = 0;
		int count = 0;
		for (JSONObject order : orders) {
			if (when.test(LocalDate.parse(order.optString("time_receive").substring(0, 10)))) {
				cost += Double.parseDouble(order.optString("clerk_cost", "0"));
				count++;
			}
		}
		tj.put(costKey, String.format(Locale.ROOT, "%.2f", cost)).put(countKey, String.valueOf(count));
	}

	/** The clerk's comments, newest first. */
	private static List<JSONObject> comments(PlatformServer s, JSONObject clerk) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject comment : s.rows("comments")) {
			if (comment.optString("clerkid").equals(clerk.optString("clerkid"))) {
				list.add(comment);
			}
		}
		list.sort(Comparator.comparing((JSONObject comment) -> comment.optString("point_addtime")).reversed());
		return list;
	}

	private static String average(List<JSONObject> comments, String key) {
		double sum = 0;
		for (JSONObject comment : comments) {
			sum += Double.parseDouble(comment.optString(key, "0"));
		}
		return String.format(Locale.ROOT, "%.1f", comments.isEmpty() ? 0 : sum / comments.size());
	}
}
