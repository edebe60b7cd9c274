// Part of the platform server stand-in (see PlatformServer): the old index.php pay API
// (c=pay): the pay methods for a deposit and the data a pay SDK needs to start a payment. The
// payment itself is the pay SDKs' (stand-ins that answer unpaid), so nothing is marked paid here.
package platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.UUID;

class Pay {
	static void register(PlatformServer s) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		String privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
		String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

		s.raw("pay/apppaylist", c -> {
			JSONObject clerk = s.find("clerks", "clerkid", c.get("uid"));
			if (clerk == null) {
				return answer(true, "nologin");
			}
			JSONArray paylist = new JSONArray();
			for (JSONObject method : s.rows("paymethods")) {
				paylist.put(new JSONObject(method.toString()).put("orderid", "").put("install", "1")
						.put("payto", "deposit").put("imgurl", ""));
			}
			return answer(false, new JSONObject().put("paylist", paylist));
		});
		s.raw("pay/paydata", c -> {
			JSONObject clerk = s.find("clerks", "clerkid", c.get("uid"));
			if (clerk == null) {
				return answer(true, "nologin");
			}
			String code = c.get("code");
			if (s.find("paymethods", "code", code) == null) {
				return answer(true, "不支持的支付方式");
			}
			// a payment waiting for the pay SDK's result
			String orderid = "P" + System.currentTimeMillis();
			s.table("payments").put(new JSONObject().put("orderid", orderid).put("clerkid", clerk.optString("clerkid"))
					.put("cost", c.get("cost")).put("type", c.get("dopaytype")).put("code", code).put("paid", false));
			JSONObject info = new JSONObject();
			if (code.equals("weixinapp")) {
				info.put("appid", s.setting("wx_appid")).put("partnerid", s.setting("wx_partnerid"))
						.put("prepayid", orderid).put("noncestr", UUID.randomUUID().toString().replace("-", ""))
						.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay")
						.put("sign", Accounts.md5(orderid + s.setting("wx_partnerid")));
			} else {
				info.put("orderid", orderid).put("paytype", c.get("dopaytype")).put("cost", c.get("cost"))
						.put("RSA_PRIVATE", privateKey).put("RSA_PUBLIC", publicKey)
						.put("SELLER", s.setting("alipay_seller")).put("PARTNER", s.setting("alipay_partner"))
						.put("Notify_Url", s.url() + "/pay/notify");
			}
			return answer(false, new JSONObject().put("info", info));
		});
	}

	private static JSONObject answer(boolean error, Object msg) throws Exception {
		return new JSONObject().put("error", String.valueOf(error)).put("msg", msg);
	}
}
