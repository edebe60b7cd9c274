/*
 * Holds one business-district record as strings: the same seven district, city and alliance fields
 * as DistricBean plus the business district and station ids and names. Fields are public and also
 * exposed by getters and setters. The class is Serializable, while DistricBean is not.
 */
package bean;

import java.io.Serializable;

public class BizDistricBean implements Serializable {

	public String districtid;
	public String districtname;
	/**
	 * The field is spelled pingyin, but its accessors are getPinyin and setPinyin, so JavaBeans
	 * tools that go through accessors see a property named pinyin, while direct field access or
	 * field-based mapping sees pingyin.
	 */
	public String pingyin;
	public String cityid;
	public String allianceid;
	public String alliancename;
	public String cityname;
	
	public String bizdistrictid;
	public String bizdistrictname;
	public String stationid;
	public String stationname;
	
	public String getAllianceid() {
		return allianceid;
	}

	public String getAlliancename() {
		return alliancename;
	}

	public String getBizdistrictid() {
		return bizdistrictid;
	}

	public String getBizdistrictname() {
		return bizdistrictname;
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
		return pingyin;
	}

	public String getStationid() {
		return stationid;
	}

	public String getStationname() {
		return stationname;
	}

	public void setAllianceid(String allianceid) {
		this.allianceid = allianceid;
	}

	public void setAlliancename(String alliancename) {
		this.alliancename = alliancename;
	}

	public void setBizdistrictid(String bizdistrictid) {
		this.bizdistrictid = bizdistrictid;
	}

	public void setBizdistrictname(String bizdistrictname) {
		this.bizdistrictname = bizdistrictname;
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

	/**
	 * Writes to pingyin; there is no setter named after the field itself.
	 */
	public void setPinyin(String pinyin) {
		this.pingyin = pinyin;
	}

	public void setStationid(String stationid) {
		this.stationid = stationid;
	}

	public void setStationname(String stationname) {
		this.stationname = stationname;
	}

	/**
	 * Labels the pingyin field as pinyin in the output and includes all eleven fields.
	 */
	@Override
	public String toString() {
		return "BizDistricBean [districtid=" + districtid + ", districtname="
				+ districtname + ", pinyin=" + pingyin + ", cityid=" + cityid
				+ ", allianceid=" + allianceid + ", alliancename="
				+ alliancename + ", cityname=" + cityname + ", bizdistrictid="
				+ bizdistrictid + ", bizdistrictname=" + bizdistrictname
				+ ", stationid=" + stationid + ", stationname=" + stationname
				+ "]";
	}

}
