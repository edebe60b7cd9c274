package bean;

/**
 * A pay method of the apppaylist answer (msg.paylist[i]). checked is local, "1" for the chosen
 * row and "0" otherwise; it starts as "0".
 */
public class PayListBean {
	private String name;
	private String id;
	private String code;
	private String orderid;
	private String install;
	private String payto;
	private String imgurl;
	private String checked = "0";

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public void setInstall(String install) {
		this.install = install;
	}
	public void setPayto(String payto) {
		this.payto = payto;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getChecked() {
		return checked;
	}
	public void setChecked(String checked) {
		this.checked = checked;
	}
}
