// Part of the platform server stand-in (see PlatformServer): the clerk's orders, their lists and
// counts, and their moves from state to state.
package platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

class Orders {
	static final int PAGE = 10;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
	private static final String[] STATUS_NAMES = {"", "待抢单", "待接单", "待接单", "待到店", "已到店", "配送中", "已送达", "已完成", "已取消"};
	private static final String[] LIST_KEYS = {"orderid", "number", "time_waitpost", "ordertype", "time_send", "sourcename",
			"bizlat", "bizlng", "bizname", "bizaddress", "receiver_name", "receiver_address", "receiver_lat", "receiver_lng",
			"goodspaytype", "goodscost", "clerk_cost", "bizphone", "receiver_phone", "is_shoporder", "is_ping", "goodsfee",
			"status", "statusname", "paycostshop", "other", "tipcost", "paystatus", "orderdet", "map_goshop"};
	private static final String[] DETAIL_KEYS = {"bizname", "bizphone", "receiver_phone", "bizdaycode", "statusname",
			"time_waitpost", "ordertype", "time_send", "tipcost", "sourcename", "bizaddress", "receiver_address",
			"receiver_name", "bizdno", "other", "clerk_cost", "goodspaytype", "goodsfee", "paycostshop", "time_accept",
			"time_goshop", "time_get", "time_receive", "orderdet", "pscost", "goodscost", "scorecost", "is_shoporder",
			"bagcost", "cxcost", "status", "bizlat", "bizlng", "receiver_lat", "receiver_lng"};
	private static final String MONEY_KEYS = "goodscost clerk_cost goodsfee paycostshop tipcost pscost scorecost bagcost cxcost";

	static void register(PlatformServer s) {
		s.secured("orderlist", c -> {
			List<JSONObject> list = list(s, c.clerk, c.opt("type", ""), c);
			int page = Integer.parseInt(c.opt("page", "1"));
			JSONArray templist = new JSONArray();
			for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++) {
				templist.put(project(list.get(i), LIST_KEYS, true));
			}
			JSONObject data = new JSONObject().put("templist", templist);
			if (c.opt("type", "").isEmpty()) {
				data.put("is_Bond", c.clerk.optString("is_Bond")).put("Bond_text", s.setting("bond_text"))
						.put("part_deposit", s.setting("part_deposit")).put("Bond_cost", s.setting("bond_cost"))
						.put("Bond_rule", s.setting("bond_rule")).put("Bond_status", s.setting("bond_status"));
			}
			return data;
		});
		s.secured("ordertj", c -> new JSONObject()
				.put("newtaskCount", list(s, c.clerk, "", c).size())
				.put("topickupCount", list(s, c.clerk, "1", c).size())
				.put("sendingCount", list(s, c.clerk, "2", c).size())
				.put("orderCount", list(s, c.clerk, "3", c).size())
				.put("cancelCount", list(s, c.clerk, "4", c).size()));
		s.secured("oneorder", c -> {
			JSONObject order = s.find("orders", "orderid", c.get("orderid"));
			if (order == null || !visible(order, c.clerk)) {
				throw new PlatformServer.Refusal("订单不存在");
			}
			return new JSONObject().put("orderinfo", project(order, DETAIL_KEYS, false));
		});

		// the moves, each only from the state its button implies
		move(s, "orderqiang", "map_accept", "time_accept", "4", "1");
		move(s, "orderaccept", "map_accept", "time_accept", "4", "2", "3");
		move(s, "goshop", "map_goshop", "time_goshop", "5", "4");
		move(s, "getgoods", "map_get", "time_get", "6", "4", "5");
		move(s, "receive", "map_receive", "time_receive", "7", "6");

		s.secured("work", c -> {
			c.clerk.put("is_work", "1");
			String[] p = c.opt("posilnglat", "0,0").split(",");
			c.clerk.put("lng", p[0]).put("lat", p.length > 1 ? p[1] : "0");
			return new JSONObject().put("is_work", "1");
		});
	}

	private static void move(PlatformServer s, String action, String mapKey, String timeKey, String to, String... from) {
		s.secured(action, c -> {
			JSONObject order = s.find("orders", "orderid", c.get("orderid"));
			if (order == null || !visible(order, c.clerk)) {
				throw new PlatformServer.Refusal("订单不存在");
			}
			String status = order.optString("status");
			boolean mine = c.clerk.optString("clerkid").equals(order.optString("clerkid"));
			if (!List.of(from).contains(status) || (!status.equals("1") && !mine)) {
				throw new PlatformServer.Refusal("订单状态已改变，请刷新");
			}
			if (!c.clerk.optString("canuse").equals("1")) {
				throw new PlatformServer.Refusal("您的账号暂不能接单");
			}
			order.put("status", to).put("clerkid", c.clerk.optString("clerkid"))
					.put(timeKey, LocalDateTime.now().format(TIME)).put(mapKey, c.opt(mapKey, ""));
			return new JSONObject();
		});
	}

	/** An order the clerk may see: open in the clerk's station, or given to the clerk. */
	private static boolean visible(JSONObject order, JSONObject clerk) {
		return clerk.optString("clerkid").equals(order.optString("clerkid"))
				|| order.optString("status").equals("1") && clerk.optString("stationid").equals(order.optString("stationid"));
	}

	/** The clerk's orders of one list: none new, 1 to pick up, 2 delivering, 3 delivered, 4 cancelled. */
	static List<JSONObject> list(PlatformServer s, JSONObject clerk, String type, PlatformServer.Call c) {
		Predicate<String> statuses;
		String dateKey = null;
		switch (type) {
			case "1": statuses = st -> st.equals("4") || st.equals("5"); break;
			case "2": statuses = st -> st.equals("6"); break;
			case "3": statuses = st -> st.equals("7") || st.equals("8"); dateKey = "time_receive"; break;
			case "4": statuses = st -> st.equals("9"); dateKey = "time_cancel"; break;
			default: statuses = st -> st.equals("1") || st.equals("2") || st.equals("3"); break;
		}
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject order : s.rows("orders")) {
			String status = order.optString("status");
			boolean mine = clerk.optString("clerkid").equals(order.optString("clerkid"));
			if (!statuses.test(status) || !(mine || status.equals("1") && visible(order, clerk))
					|| dateKey != null && !within(order.optString(dateKey), c)) {
				continue;
			}
			list.add(order);
		}
		return list;
	}

	/** Whether a "yyyy-MM-dd HH:mm:ss" time lies in the call's starttime..endtime days (either may be absent). */
	static boolean within(String time, PlatformServer.Call c) {
		if (time.length() < 10) {
			return false;
		}
		LocalDate day = LocalDate.parse(time.substring(0, 10));
		String start = c.opt("starttime", "");
		String end = c.opt("endtime", "");
		return (start.isEmpty() || !day.isBefore(LocalDate.parse(start, DAY)))
				&& (end.isEmpty() || !day.isAfter(LocalDate.parse(end, DAY)));
	}

	private static JSONObject project(JSONObject order, String[] keys, boolean list) throws Exception {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			if (key.equals("statusname")) {
				out.put(key, STATUS_NAMES[Integer.parseInt(order.optString("status"))]);
			} else if (key.equals("orderdet")) {
				JSONArray goods = order.optJSONArray("orderdet");
				if (!list) {
					out.put(key, goods);
				} else {
					StringBuilder names = new StringBuilder();
					for (int i = 0; i < goods.length(); i++) {
						names.append(i > 0 ? "," : "").append(goods.getJSONObject(i).optString("goodname"));
					}
					out.put(key, names.toString());
				}
			} else {
				out.put(key, order.optString(key, MONEY_KEYS.contains(key) ? "0.00" : ""));
			}
		}
		return out;
	}
}
