// Part of the platform server stand-in (see PlatformServer): the push channel. Each clerk has a queue
// of push messages {"title","content","task_extra","taskid"}, which the app fetches (getpush). The
// platform's shop side fills it; a person plays that side by HTTP, e.g. curl '<server>/shop/place?orderid=1001'
// (a new order like 1001), /shop/dispatch?orderid=&clerkid=, /shop/cancel?orderid=, /shop/check?clerkid=&canuse=.
package platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.List;

class Push {

	static void register(PlatformServer s) {
		s.secured("getpush", c -> {
			JSONArray lists = new JSONArray();
			JSONArray queue = s.table("pushes");
			for (int i = 0; i < queue.length(); ) {
				JSONObject push = queue.getJSONObject(i);
				if (push.optString("clerkid").equals(c.clerk.optString("clerkid"))) {
					lists.put(push.getJSONObject("message"));
					queue.remove(i);
				} else {
					i++;
				}
			}
			return new JSONObject().put("lists", lists);
		});

		// a new order for the station of the order given, with its shop, customer and goods: to the station's clerks
		s.open("/shop/place", c -> {
			JSONObject order = new JSONObject(order(s, c.get("orderid")).toString());
			String id = s.nextId("orders", "orderid");
			order.put("orderid", id).put("number", id.substring(id.length() - 3)).put("status", "1").put("clerkid", "");
			for (String key : new String[]{"time_accept", "time_goshop", "time_get", "time_receive", "time_cancel"}) {
				order.remove(key);
			}
			s.table("orders").put(order);
			for (JSONObject clerk : s.rows("clerks")) {
				if (clerk.optString("stationid").equals(order.optString("stationid"))) {
					send(s, clerk.optString("clerkid"), "新订单", "您有新的订单，请及时抢单", "", id);
				}
			}
			return new JSONObject().put("orderid", id);
		});
		// an order not yet taken given to a clerk: first 指派 (status 2), given again 改派 (status 3)
		s.open("/shop/dispatch", c -> {
			JSONObject order = order(s, c.get("orderid"));
			JSONObject clerk = s.find("clerks", "clerkid", c.get("clerkid"));
			String status = order.optString("status");
			if (clerk == null || !List.of("1", "2", "3").contains(status)) {
				throw new PlatformServer.Refusal("订单不能派给该配送员");
			}
			String kind = status.equals("1") ? "指派" : "改派";
			order.put("status", status.equals("1") ? "2" : "3").put("clerkid", clerk.optString("clerkid"));
			send(s, clerk.optString("clerkid"), "订单" + kind, "您有新的" + kind + "订单，请及时接单", "", order.optString("orderid"));
			return null;
		});
		// an order not yet delivered cancelled: to its clerk, or to the station's clerks while it is open
		s.open("/shop/cancel", c -> {
			JSONObject order = order(s, c.get("orderid"));
			if (List.of("7", "8", "9").contains(order.optString("status"))) {
				throw new PlatformServer.Refusal("订单已完成或已取消");
			}
			order.put("status", "9").put("time_cancel", LocalDateTime.now().format(Orders.TIME));
			for (JSONObject clerk : s.rows("clerks")) {
				if (clerk.optString("clerkid").equals(order.optString("clerkid")) || order.optString("clerkid").isEmpty()
						&& clerk.optString("stationid").equals(order.optString("stationid"))) {
					send(s, clerk.optString("clerkid"), "订单取消", "订单" + order.optString("number") + "已取消",
							"", order.optString("orderid"));
				}
			}
			return null;
		});
		// the clerk's account checked: canuse 1 passed, 4 refused (with the reason), 2 suspended
		s.open("/shop/check", c -> {
			JSONObject clerk = s.find("clerks", "clerkid", c.get("clerkid"));
			if (clerk == null) {
				throw new PlatformServer.Refusal("配送员不存在");
			}
			clerk.put("canuse", c.get("canuse")).put("erronreason", c.opt("reason", ""));
			send(s, clerk.optString("clerkid"), "账号审核", "您的账号审核有了结果", "check_acc", clerk.optString("clerkid"));
			return null;
		});
	}

	private static JSONObject order(PlatformServer s, String orderid) throws PlatformServer.Refusal {
		JSONObject order = s.find("orders", "orderid", orderid);
		if (order == null) {
			throw new PlatformServer.Refusal("订单不存在");
		}
		return order;
	}

	/** Queues one message for the clerk. */
	static void send(PlatformServer s, String clerkid, String title, String content, String extra, String taskid)
			throws Exception {
		JSONObject message = new JSONObject().put("title", title).put("content", content).put("task_extra", extra)
				.put("taskid", taskid);
		s.table("pushes").put(new JSONObject().put("clerkid", clerkid).put("message", message));
		s.log("push to clerk " + clerkid + ": " + message);
	}
}
