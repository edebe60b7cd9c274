/*
 * Holds one account record with all four fields as strings, including cost. Any number or date
 * formatting is left to whatever displays it.
 */
package bean;

/**
 * An income or withdrawal record of the accountdetail answer (data.lists[i]).
 */
public class MingXiBean {
	private String addtime;
	private String cost;
	private String title;
	private String content;

	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
