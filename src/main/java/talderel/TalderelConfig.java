/*
 * Builds and RSA-signs the order string for Alipay's mobile.securitypay.pay interface. setPARTNER
 * must be called first to store the partner, seller, keys and notify URL, since getOrderInfo and
 * sign read those fields. OrderStr then builds the quoted key="value" pairs, signs them through
 * SignUtils, URL-encodes the signature and appends it with the sign type.
 */
package talderel;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TalderelConfig {
	public String PARTNER;
	public String SELLER;
	public String RSA_PRIVATE;
	public String RSA_PUBLIC;
	public String Notify_Url;
	
	
	public void setPARTNER(String paRTNER, String sELLER, String rSA_PRIVATE,
			String rSA_PUBLIC, String url) {
		PARTNER = paRTNER;
		SELLER = sELLER;
		RSA_PRIVATE = rSA_PRIVATE;
		RSA_PUBLIC = rSA_PUBLIC;
		Notify_Url=url;
	}

	/**
	 * Example: OrderStr("123","acount","0.01") yields
	 * partner=...&out_trade_no="123"&subject="账号充值"...&total_fee="0.01"... followed by
	 * &sign="encoded signature"&sign_type="RSA".
	 */
	public String OrderStr(String orderid,String fromfalg,String fee) {
		String orderInfo = getOrderInfo(orderid,fromfalg,fee);
		Log.e("orderInfo---",orderInfo);
		String sign = sign(orderInfo);
		// Only the signature is URL-encoded; the order info stays exactly as the text that was
		// signed.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		return payInfo;
	}

	private String  getOrderInfo(String orderid,String frontfrag,String fee) {
		String subject="支付订单";
		// Only "acount" selects the top-up subject; any other flag, compared case-sensitively,
		// gives the order payment subject.
		if(frontfrag.equals("acount")){
			subject="账号充值";
		}else{
			subject="支付订单";
		}
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderid + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"支付详情\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + fee + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + Notify_Url
				+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	private String sign(String content) {
		Log.e("content----", content);
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

}
