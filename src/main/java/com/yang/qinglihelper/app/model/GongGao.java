/*
 * Plain holder for one notice: its title, link target and time, each a string that stays null
 * until its setter is called.
 */
package com.yang.qinglihelper.app.model;

public class GongGao {

	private String title;
	private String href;
	private String time;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
