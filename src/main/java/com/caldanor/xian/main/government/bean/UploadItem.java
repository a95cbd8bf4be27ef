package com.caldanor.xian.main.government.bean;

/**
 * One uploaded file of the online application: the material row it belongs to, its path and url
 * on the server and the material's document id.
 */
public class UploadItem {
	private int itempos;
	private String path;
	private String sid;
	private String ufilename;

	public int getItempos() {
		return itempos;
	}

	public void setItempos(int itempos) {
		this.itempos = itempos;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUfilename() {
		return ufilename;
	}

	public void setUfilename(String ufilename) {
		this.ufilename = ufilename;
	}
}
