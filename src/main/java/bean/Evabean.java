/*
 * Holds eight private string values, each with a plain getter and setter and no validation.
 */
package bean;

public class Evabean {

	/**
	 * Every field starts as null and stays null until its setter runs. The class has no
	 * constructor taking values, no toString and no equality methods, so two instances with equal
	 * fields are still not equal.
	 */
	private String img ;
	private String   title ;
	private String   time ;
	private String   rat ;
	private String   pseva ;
	 private String   fwueva ;
	 private String   goodeva ;
	 private String   content ;
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getRat() {
		return rat;
	}
	public void setRat(String rat) {
		this.rat = rat;
	}
	public String getPseva() {
		return pseva;
	}
	public void setPseva(String pseva) {
		this.pseva = pseva;
	}
	public String getFwueva() {
		return fwueva;
	}
	public void setFwueva(String fwueva) {
		this.fwueva = fwueva;
	}
	public String getGoodeva() {
		return goodeva;
	}
	public void setGoodeva(String goodeva) {
		this.goodeva = goodeva;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	 
	
}
