package com.caldanor.xian.main.common.model;

/**
 * What a share sends: the item (id, type), its title, text, page and image, and the screen it comes
 * from.
 */
public class ShareInfo {

	private String id;
	private String type;
	private String title;
	private String content;
	private String shareUrl;
	private String imageUrl;
	private String comefrom;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setComefrom(String comefrom) {
		this.comefrom = comefrom;
	}
}
