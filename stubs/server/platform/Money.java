// Part of the platform server stand-in (see PlatformServer): the clerk's account (income from the
// delivered orders, withdrawals, balance), the bank card, the banks, the withdrawal rules and the
// deposit refund.
package platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class Money {
	static void register(PlatformServer s) {
		s.secured("myaccount", c -> {
			double today = 0;
			double all = 0;
			for (JSONObject order : delivered(s, c.clerk)) {
				double cost = order.optDouble("clerk_cost", 0);
				all += cost;
				if (order.optString("time_receive").startsWith(LocalDate.now().toString())) {
					today += cost;
				}
			}
			return new JSONObject().put("todayIncome", money(today)).put("allIncome", money(all))
					.put("clerkcost", money(balance(s, c.clerk))).put("is_Bond", c.clerk.optString("is_Bond"))
					.put("Bond_cost", s.setting("bond_cost")).put("Bond_rule", s.setting("bond_rule"))
					.put("part_deposit", s.setting("part_deposit")).put("Bond_status", s.setting("bond_status"))
					.put("Bond_text", s.setting("bond_text")).put("part_withdrawals", s.setting("part_withdrawals"));
		});
		// no card bound: no info (the app takes that as "not bound")
		s.secured("bankinfo", c -> {
			JSONObject card = s.find("bankcards", "userid", c.clerk.optString("clerkid"));
			if (card == null) {
				return null;
			}
			String cardnum = card.optString("cardnum");
			String tail = cardnum.substring(cardnum.length() - 4);
			return new JSONObject().put("info", new JSONObject(card.toString())
					.put("showbankinfo", card.optString("bankaccount") + "(尾号" + tail + ")")
					.put("showtxinfo", "可提现金额" + money(balance(s, c.clerk)) + "元")
					.put("showtip", "最低提现额度" + s.setting("part_withdrawals") + "元，1-3个工作日到账")
					.put("showcardnum", "**** **** **** " + tail));
		});
		s.secured("withdrawals", c -> {
			JSONObject card = s.find("bankcards", "userid", c.clerk.optString("clerkid"));
			double cost;
			try {
				cost = Double.parseDouble(c.get("withcost"));
			} catch (NumberFormatException e) {
				throw new PlatformServer.Refusal("请输入正确的提现金额");
			}
			if (card == null) {
				throw new PlatformServer.Refusal("请先绑定银行卡");
			}
			if (cost < Double.parseDouble(s.setting("part_withdrawals"))) {
				throw new PlatformServer.Refusal("最低提现额度" + s.setting("part_withdrawals") + "元");
			}
			if (cost > balance(s, c.clerk) + 0.001) {
				throw new PlatformServer.Refusal("提现金额不能大于账户余额");
			}
			String cardnum = card.optString("cardnum");
			s.table("withdrawals").put(new JSONObject().put("withdrawid", s.nextId("withdrawals", "withdrawid"))
					.put("clerkid", c.clerk.optString("clerkid")).put("cost", money(cost))
					.put("bankaccount", card.optString("bankaccount")).put("cardnum", cardnum)
					.put("addtime", LocalDateTime.now().format(Orders.TIME)));
			return null;
		});
		s.secured("regulation", c -> new JSONObject().put("content", s.setting("withdraw_rule")));
		// type 1 income (delivered orders), type 2 withdrawals; newest first, 10 a page
		s.secured("accountdetail", c -> {
			List<JSONObject> records = new ArrayList<>();
			if (c.get("type").equals("1")) {
				for (JSONObject order : delivered(s, c.clerk)) {
					records.add(new JSONObject().put("title", "配送收入").put("addtime", order.optString("time_receive"))
							.put("cost", "+" + money(order.optDouble("clerk_cost", 0)))
							.put("content", "订单" + order.optString("number")));
				}
			} else {
				for (JSONObject w : s.rows("withdrawals")) {
					if (w.optString("clerkid").equals(c.clerk.optString("clerkid"))) {
						String cardnum = w.optString("cardnum");
						records.add(new JSONObject().put("title", "提现").put("addtime", w.optString("addtime"))
								.put("cost", "-" + w.optString("cost")).put("content", "提现至" + w.optString("bankaccount")
										+ "(尾号" + cardnum.substring(cardnum.length() - 4) + ")"));
					}
				}
			}
			records.sort(Comparator.comparing((JSONObject r) -> r.optString("addtime")).reversed());
			int page = Integer.parseInt(c.opt("page", "1"));
			JSONArray lists = new JSONArray();
			for (int i = (page - 1) * Orders.PAGE; i < Math.min(records.size(), page * Orders.PAGE); i++) {
				lists.put(records.get(i));
			}
			return new JSONObject().put("lists", lists);
		});
		s.secured("userinfo", c -> new JSONObject()
				.put("userinfo", new JSONObject().put("clerkname", c.clerk.optString("clerkname"))));
		// binds the card, or replaces the one bound; the holder is the clerk
		s.secured("bindbank", c -> {
			String cardnum = c.get("cardnum");
			if (!cardnum.matches("\\d{16,19}")) {
				throw new PlatformServer.Refusal("请输入正确的银行卡号");
			}
			if (s.find("banks", "name", c.get("bankaccount")) == null) {
				throw new PlatformServer.Refusal("请选择开户行");
			}
			JSONObject card = s.find("bankcards", "userid", c.clerk.optString("clerkid"));
			if (card == null) {
				card = new JSONObject().put("id", s.nextId("bankcards", "id")).put("userid", c.clerk.optString("clerkid"))
						.put("usertype", "1");
				s.table("bankcards").put(card);
			}
			card.put("bankname", c.clerk.optString("clerkname")).put("cardnum", cardnum)
					.put("bankaccount", c.get("bankaccount"));
			return null;
		});
		s.secured("getbanklist", c -> {
			JSONArray banklist = new JSONArray();
			for (JSONObject bank : s.rows("banks")) {
				if (bank.optString("name").contains(c.opt("name", ""))) {
					banklist.put(bank);
				}
			}
			return new JSONObject().put("banklist", banklist);
		});
		// an application: the platform refunds the deposit after checking it
		s.secured("bondReturn", c -> {
			if (!c.clerk.optString("is_Bond").equals("1")) {
				throw new PlatformServer.Refusal("您尚未缴纳保证金");
			}
			s.table("bondreturns").put(new JSONObject().put("clerkid", c.clerk.optString("clerkid"))
					.put("cost", s.setting("bond_cost")).put("addtime", LocalDateTime.now().format(Orders.TIME)));
			return null;
		});
	}

	private static List<JSONObject> delivered(PlatformServer s, JSONObject clerk) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject order : s.rows("orders")) {
			String status = order.optString("status");
			if (clerk.optString("clerkid").equals(order.optString("clerkid")) && (status.equals("7") || status.equals("8"))) {
				list.add(order);
			}
		}
		return list;
	}

	/** Income from the delivered orders less the withdrawals. */
	private static double balance(PlatformServer s, JSONObject clerk) {
		double balance = 0;
		for (JSONObject order : delivered(s, clerk)) {
			balance += order.optDouble("clerk_cost", 0);
		}
		for (JSONObject w : s.rows("withdrawals")) {
			if (w.optString("clerkid").equals(clerk.optString("clerkid"))) {
				balance -= w.optDouble("cost", 0);
			}
		}
		return balance;
	}

	private static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}
}
