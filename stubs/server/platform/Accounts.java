// Part of the platform server stand-in (see PlatformServer): sign-in, registration, password reset,
// the clerk's state, position reports and the agreement.
package platform;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Random;

/**
 * Installs the platform's account actions on the server, each as a lambda that reads the call's
 * fields and returns a JSON answer or throws a Refusal carrying the message shown to the user.
 * Actions registered with open work without a signed-in clerk; those registered with secured read
 * and change c.clerk. Registration and password reset are two-step flows that share the server's
 * SMS code table: a send step stores a code per phone, and the next step must present it.
 */
class Accounts {
	private static final Random random = new Random();

	static void register(PlatformServer s) {
		s.open("validateClerk", c -> new JSONObject().put("part_regester", s.setting("part_regester")));
		s.open("getxieyi", c -> new JSONObject().put("info", new JSONObject().put("yhxieyi", s.setting("xieyi"))));

		s.open("login", c -> {
			// The phone number is the username, and the stored password must match exactly.
			JSONObject clerk = s.find("clerks", "phone", c.get("username"));
			if (clerk == null || !clerk.optString("password").equals(c.get("password"))) {
				throw new PlatformServer.Refusal("账号或密码错误");
			}
			clerk.put("online", true);
			clerk.put("clientid", c.opt("clientid", ""));
			JSONObject info = new JSONObject();
			// optString turns missing fields into empty strings, so the app always gets all five
			// keys.
			for (String key : new String[]{"clerkid", "clerkname", "stationid", "psgroupid", "ghtsmusic"}) {
				info.put(key, clerk.optString(key));
			}
			info.put("stationphone", s.station(clerk).optString("stationphone"));
			return new JSONObject().put("userinfo", info);
		});
		s.secured("loginout", c -> {
			c.clerk.put("online", false);
			return null;
		});
		s.secured("iswork", c -> {
			keepPosition(c);
			return new JSONObject().put("is_work", c.clerk.optString("is_work"))
					.put("report_time", s.setting("report_time"));
		});
		s.secured("psystatus", c -> new JSONObject()
				.put("userinfo", new JSONObject().put("canuse", c.clerk.optString("canuse"))
						.put("erronreason", c.clerk.optString("erronreason")))
				.put("is_work", c.clerk.optString("is_work"))
				.put("report_time", s.setting("report_time")));
		s.secured("report", c -> {
			// The position is stored only for a clerk who is both enabled and on duty; otherwise
			// the report just returns canuse.
			if (c.clerk.optString("canuse").equals("1") && c.clerk.optString("is_work").equals("1")) {
				keepPosition(c);
			}
			return new JSONObject().put("canuse", c.clerk.optString("canuse"));
		});

		// registration: SMS code, then the account
		s.open("regVerifi", c -> {
			String phone = c.get("clerkphone");
			// The token is checked before the phone's format, so a forged request is refused with
			// the same message whatever the number.
			checkToken(c, phone);
			if (s.find("clerks", "phone", phone) != null) {
				throw new PlatformServer.Refusal("该手机号已注册");
			}
			sendCode(s, phone);
			return null;
		});
		s.open("regester", c -> {
			String phone = c.get("clerkphone");
			checkCode(s, phone, c.get("code"));
			if (s.find("clerks", "phone", phone) != null) {
				throw new PlatformServer.Refusal("该手机号已注册");
			}
			if (c.get("password").length() < 6) {
				throw new PlatformServer.Refusal("密码不能低于6位");
			}
			// New clerks always join the first station in the table.
			JSONObject station = s.rows("stations").get(0);
			JSONObject clerk = new JSONObject().put("clerkid", s.nextId("clerks", "clerkid")).put("phone", phone)
					.put("password", c.get("password")).put("clerkname", phone)
					.put("stationid", station.optString("stationid")).put("psgroupid", "1").put("ghtsmusic", "1")
					.put("canuse", "0").put("erronreason", "").put("is_work", "0").put("is_Bond", "0");
			s.table("clerks").put(clerk);
			// Dropping the code after use makes it single-use; repeating the call with it is
			// refused.
			s.sms.remove(phone);
			return new JSONObject().put("uid", clerk.optString("clerkid"));
		});

		// forgotten password: SMS code, then a one-time grant to set a new password
		s.open("forgetsendPhone", c -> {
			String phone = c.get("phone");
			checkToken(c, phone);
			if (s.find("clerks", "phone", phone) == null) {
				throw new PlatformServer.Refusal("该手机号未注册");
			}
			sendCode(s, phone);
			return null;
		});
		s.open("forgetpwd", c -> {
			String phone = c.get("phone");
			checkCode(s, phone, c.get("code"));
			JSONObject clerk = s.find("clerks", "phone", phone);
			if (clerk == null) {
				throw new PlatformServer.Refusal("该手机号未注册");
			}
			s.sms.remove(phone);
			// This flag is the one-time grant that setnewpwd checks and then clears.
			clerk.put("reset", true);
			return new JSONObject().put("info", new JSONObject().put("clerkid", clerk.optString("clerkid")));
		});
		s.open("setnewpwd", c -> {
			JSONObject clerk = s.find("clerks", "clerkid", c.get("clerkid"));
			if (clerk == null || !clerk.optBoolean("reset")) {
				throw new PlatformServer.Refusal("请先验证手机号");
			}
			String password = c.get("password");
			if (!password.equals(c.get("repassword"))) {
				throw new PlatformServer.Refusal("两次输入的密码不一致");
			}
			if (password.length() < 6) {
				throw new PlatformServer.Refusal("密码不能低于6位");
			}
			clerk.put("password", password);
			clerk.put("reset", false);
			return new JSONObject().put("clerkid", clerk.optString("clerkid"));
		});
	}

	/** posilnglat is "lng,lat" */
	private static void keepPosition(PlatformServer.Call c) throws Exception {
		// A report of "113.27,23.13" stores lng 113.27 and lat 23.13; one with no comma stores lat
		// "0".
		String[] p = c.opt("posilnglat", "0,0").split(",");
		c.clerk.put("lng", p[0]);
		c.clerk.put("lat", p.length > 1 ? p[1] : "0");
	}

	private static void checkToken(PlatformServer.Call c, String phone) throws Exception {
		// The token must be the MD5 hex of the device id followed by the phone number.
		if (!md5(c.get("deviceid") + phone).equals(c.get("token"))) {
			throw new PlatformServer.Refusal("非法请求");
		}
		// Exactly 11 digits, the first being 1.
		if (!phone.matches("1\\d{10}")) {
			throw new PlatformServer.Refusal("手机号格式不正确");
		}
	}

	private static void sendCode(PlatformServer s, String phone) {
		// Zero-padded to six digits, so 42 becomes "000042"; a new code replaces the phone's
		// earlier one.
		String code = String.format("%06d", random.nextInt(1000000));
		s.sms.put(phone, code);
		// The code is written to the server log.
		s.log("SMS to " + phone + ": 验证码 " + code);
	}

	private static void checkCode(PlatformServer s, String phone, String code) throws PlatformServer.Refusal {
		// The given code must equal the one last sent to this phone and not yet used.
		if (!code.equals(s.sms.get(phone))) {
			throw new PlatformServer.Refusal("验证码错误");
		}
	}

	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			// Masking with 0xff keeps negative bytes as two hex digits, giving 32 lowercase
			// characters in all.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
