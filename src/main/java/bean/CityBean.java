/*
 * Holds one city entry as public strings with matching getters and setters, plus the alid, alname
 * and alcityid fields stored alongside cityid. Nothing converts or checks the values.
 */
package bean;

/**
 * @description 城市列表实体类
 */
public class  CityBean {
	
	public String alid;
	public String alname;
	public String alcityid;
	public String cityid;
	public String cityname; //城市名字
	public String pinyin; //拼音简写
	/**
	 * alliances and statious are each a single String; no splitting or parsing of them happens in
	 * this class.
	 */
	public String alliances;
	public String statious;
	
	
	public String getAlid() {
		return alid;
	}
	public void setAlid(String alid) {
		this.alid = alid;
	}
	public String getAlname() {
		return alname;
	}
	public void setAlname(String alname) {
		this.alname = alname;
	}
	public String getAlcityid() {
		return alcityid;
	}
	public void setAlcityid(String alcityid) {
		this.alcityid = alcityid;
	}
	public String getAlliances() {
		return alliances;
	}
	public String getCityid() {
		return cityid;
	}
	public String getCityname() {
		return cityname;
	}
	public String getPinyin() {
		return pinyin;
	}
	public String getStatious() {
		return statious;
	}
	public void setAlliances(String alliances) {
		this.alliances = alliances;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public void setStatious(String statious) {
		this.statious = statious;
	}
	/**
	 * Only cityid, cityname, pinyin, alliances and statious appear; alid, alname and alcityid are
	 * left out of the output.
	 */
	@Override
	public String toString() {
		return "CityBean [cityid=" + cityid + ", cityname=" + cityname + ", pinyin=" + pinyin + ", alliances="
				+ alliances + ", statious=" + statious + "]";
	}
	
	
	
}
