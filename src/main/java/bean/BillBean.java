/*
 * Carries one bill or delivery order as a flat set of strings, filled through setters and read
 * back through getters with no logic between them except for coordinates. The four coordinate
 * setters, for lat, lng, rlat and rlng, replace a missing value with the string "0.0", so once any
 * of them has run its getter never returns null. Amounts, distances, times and status codes stay
 * strings, so any parsing or arithmetic happens in the calling code.
 */
package bean;

/**
 * @description bill数据bean类
 */
public class BillBean {
	 /**
	  * All fields are private and start as null; a getter returns null until its setter has been
	  * called, and that includes the coordinate getters.
	  */
	 private String id;
	 private String targepai;
	 private String targeyu;
	 private String targeping;
	 private String targeshang;
	 private String shopname;
     private String dno; //配送单号
     private String shopaddr;
     private String  comaddr;
     private String sdTime;
     private String shopdis;
     private String comdis;
     private String cost;
     private String lat;	
     private String lng;
     private String  costyong ;
     private String  ping;
     private String  fukuan;
     private String  frag;
     private String  orderid;
     private String  rlat;
     private String  rlng;
     private String  shopphone;
     private String  comphone;
     private String  status;
     private String  goshop;
     private String	goodscost;//商品金额
     private String  goodsfee;
     private String  is_shoporder;
     private String  paycostshop;//支付商户
	 private String  tipcost;
	 private String  receivername;
	 private String  statusname;
	 private String  paystatus;
	 private String  orderdet;
	 
     private String  other  ;
	public String getOrderdet() {
		return orderdet;
	}
	public void setOrderdet(String orderdet) {
		this.orderdet = orderdet;
	}
	public String getPaystatus() {
		return paystatus;
	}
	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}
	public String getStatusname() {
		return statusname;
	}
	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}
	public String getTipcost() {
		return tipcost;
	}
	public void setTipcost(String tipcost) {
		this.tipcost = tipcost;
	}
	public String getOther() {
		return other;
	}
	public void setOther(String other) {
		this.other = other;
	}
	public String getReceivername() {
		return receivername;
	}
	public void setReceivername(String receivername) {
		this.receivername = receivername;
	}
	public String getIs_shoporder() {
		return is_shoporder;
	}
	public void setIs_shoporder(String is_shoporder) {
		this.is_shoporder = is_shoporder;
	}
	public String getPaycostshop() {
		return paycostshop;
	}
	public void setPaycostshop(String paycostshop) {
		this.paycostshop = paycostshop;
	}
	public String getGoodscost() {
		return goodscost;
	}
	public void setGoodscost(String goodscost) {
		this.goodscost = goodscost;
	}
	public String getGoodsfee() {
		return goodsfee;
	}
	public void setGoodsfee(String goodsfee) {
		this.goodsfee = goodsfee;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getGoshop() {
		return goshop;
	}
	public void setGoshop(String goshop) {
		this.goshop = goshop;
	}
	public String getPing() {
		return ping;
	}
	public void setPing(String ping) {
		this.ping = ping;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getFrag() {
		return frag;
	}
	public void setFrag(String frag) {
		this.frag = frag;
	}
	public String getRlat() {
		return rlat;
	}
	/**
	 * Stores rlat only when it is non-null, non-empty and not the literal text "null"; otherwise
	 * stores "0.0". For example, setRlat(null), setRlat("") and setRlat("null") all leave "0.0",
	 * while setRlat("31.23") keeps "31.23".
	 */
	public void setRlat(String rlat) {
		
		// The checks are exact string comparisons, so a blank value such as " " or a differently
		// cased "NULL" passes through unchanged, and the value is never checked to be numeric.
		if(rlat != null && !rlat.equals("") && !rlat.equals("null")) {
			this.rlat = rlat;
		}else {
			this.rlat = "0.0" ;
		}
	}
	public String getRlng() {
		return rlng;
	}
	/**
	 * Same rule as setRlat: null, "" or "null" become "0.0", and anything else is stored as given.
	 */
	public void setRlng(String rlng) {
		if(rlng != null && !rlng.equals("") && !rlng.equals("null")) {
			this.rlng = rlng;
		}else {
			this.rlng = "0.0" ;
		}
	}
	public String getLat() {
		return lat;
	}
	/**
	 * Same normalisation for lat, so a caller reading getLat after this setter gets a non-null
	 * string, which parses as a number whenever the input was numeric or missing.
	 */
	public void setLat(String lat) {
		if(lat != null && !lat.equals("") && !lat.equals("null")) {
			this.lat = lat;
		}else {
			this.lat = "0.0" ;
		}
	}
	public String getLng() {
		return lng;
	}
	/**
	 * Same rule for lng; lat and lng are handled separately, so one can be "0.0" while the other
	 * keeps a real value.
	 */
	public void setLng(String lng) {
		if(lng != null && !lng.equals("") && !lng.equals("null")) {
			this.lng = lng;
		}else {
			this.lng = "0.0" ;
		}
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDno() {
		return dno;
	}
	public void setDno(String dno) {
		this.dno = dno;
	}
	public String getSdTime() {
		return sdTime;
	}
	public void setSdTime(String sdTime) {
		this.sdTime = sdTime;
	}
	public String getTargeyu() {
		return targeyu;
	}
	public void setTargeyu(String targeyu) {
		this.targeyu = targeyu;
	}
	public String getTargepai() {
		return targepai;
	}
	public void setTargepai(String targepai) {
		this.targepai = targepai;
	}
	public String getTargeping() {
		return targeping;
	}
	public void setTargeping(String targeping) {
		this.targeping = targeping;
	}
	public String getTargeshang() {
		return targeshang;
	}
	/**
	 * The parameter is spelled targshang, but it sets the targeshang field that getTargeshang
	 * reads.
	 */
	public void setTargeshang(String targshang) {
		this.targeshang = targshang;
	}
	public String getFukuan() {
		return fukuan;
	}
	public void setFukuan(String fukuan) {
		this.fukuan = fukuan;
	}
	public String getShopname() {
		return shopname;
	}
	public void setShopname(String shopname) {
		this.shopname = shopname;
	}
	public String getShopaddr() {
		return shopaddr;
	}
	public void setShopaddr(String shopaddr) {
		this.shopaddr = shopaddr;
	}
	public String getShopdis() {
		return shopdis;
	}
	public void setShopdis(String shopdis) {
		this.shopdis = shopdis;
	}
	public String getComaddr() {
		return comaddr;
	}
	public void setComaddr(String comaddr) {
		this.comaddr = comaddr;
	}
	public String getComdis() {
		return comdis;
	}
	public void setComdis(String comdis) {
		this.comdis = comdis;
	}
	public String getCost() {
		return cost;
	}
	/**
	 * Plain setters such as this one store the value without trimming or checking, unlike the four
	 * coordinate setters.
	 */
	public void setCost(String cost) {
		this.cost = cost;
	}
	public String getCostyong() {
		return costyong;
	}
	public void setCostyong(String costyong) {
		this.costyong = costyong;
	}
	public String getShopphone() {
		return shopphone;
	}
	public void setShopphone(String shopphone) {
		this.shopphone = shopphone;
	}
	public String getComphone() {
		return comphone;
	}
	public void setComphone(String comphone) {
		this.comphone = comphone;
	}

	
}
