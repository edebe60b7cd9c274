/*
 * Holds one record of bank details for a user as plain strings, with a parallel set of show*
 * strings kept alongside the raw values. Every field is public and also has a getter and setter,
 * so callers may read or write either way, and no setter checks or converts anything. The class is
 * Serializable and relies on default serialization of these strings.
 */
package bean;

import java.io.Serializable;

public class BankInfoBean implements Serializable{
	public String id;
	public String userid;
	public String usertype;
	public String bankname; 
	public String cardnum; 
	public String bankaccount;	
	
	/**
	 * The four show* fields are set independently of the raw fields; nothing here derives them
	 * from bankname, cardnum or bankaccount.
	 */
	public String showbankinfo ;
	public String showtxinfo;
	public String showtip ;
	public String showcardnum;
	
	public String getShowcardnum() {
		return showcardnum;
	}
	public void setShowcardnum(String showcardnum) {
		this.showcardnum = showcardnum;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsertype() {
		return usertype;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	public String getBankname() {
		return bankname;
	}
	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
	public String getCardnum() {
		return cardnum;
	}
	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}
	public String getBankaccount() {
		return bankaccount;
	}
	public void setBankaccount(String bankaccount) {
		this.bankaccount = bankaccount;
	}
	public String getShowbankinfo() {
		return showbankinfo;
	}
	public void setShowbankinfo(String showbankinfo) {
		this.showbankinfo = showbankinfo;
	}
	public String getShowtxinfo() {
		return showtxinfo;
	}
	public void setShowtxinfo(String showtxinfo) {
		this.showtxinfo = showtxinfo;
	}
	public String getShowtip() {
		return showtip;
	}
	public void setShowtip(String showtip) {
		this.showtip = showtip;
	}
	/**
	 * Builds a one-line dump of the fields; showcardnum is not part of it, while cardnum and
	 * bankaccount appear exactly as stored.
	 */
	@Override
	public String toString() {
		return "BankInfoBean [id=" + id + ", userid=" + userid + ", usertype=" + usertype + ", bankname=" + bankname
				+ ", cardnum=" + cardnum + ", bankaccount=" + bankaccount + ", showbankinfo=" + showbankinfo
				+ ", showtxinfo=" + showtxinfo + ", showtip=" + showtip + "]";
	}
	
	
	
	
}
