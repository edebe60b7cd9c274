/*
 * Holds one district record as public strings with plain getters and setters: the district id and
 * name, its pinyin, and the city and alliance ids and names stored with it. It has the same seven
 * fields as the first part of BizDistricBean, but it is not Serializable and names the field
 * pinyin directly.
 */
package bean;

public class DistricBean {
	
	/**
	 * Fields are public, so callers can bypass the setters; none of the setters transforms its
	 * value.
	 */
	public String districtid;
	public String districtname;
	public String pinyin;
	public String cityid;
	public String allianceid;
	public String alliancename;
	public String cityname;
	
	public String getAllianceid() {
		return allianceid;
	}
	public String getAlliancename() {
		return alliancename;
	}
	public String getCityid() {
		return cityid;
	}
	public String getCityname() {
		return cityname;
	}
	public String getDistrictid() {
		return districtid;
	}
	public String getDistrictname() {
		return districtname;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setAllianceid(String allianceid) {
		this.allianceid = allianceid;
	}
	public void setAlliancename(String alliancename) {
		this.alliancename = alliancename;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public void setDistrictid(String districtid) {
		this.districtid = districtid;
	}
	public void setDistrictname(String districtname) {
		this.districtname = districtname;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	/**
	 * Prints all seven fields in declaration order.
	 */
	@Override
	public String toString() {
		return "DistricBean [districtid=" + districtid + ", districtname="
				+ districtname + ", pinyin=" + pinyin + ", cityid=" + cityid
				+ ", allianceid=" + allianceid + ", alliancename="
				+ alliancename + ", cityname=" + cityname + "]";
	}
	
	

}
