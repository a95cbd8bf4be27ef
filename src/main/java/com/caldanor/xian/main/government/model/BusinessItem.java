package com.caldanor.xian.main.government.model;

/**
 * One cell of a function grid: its title and icon.
 */
public class BusinessItem {
	private final String title;
	private final int iconResource;

	public BusinessItem(String title, int iconResource) {
		this.title = title;
		this.iconResource = iconResource;
	}

	public String getTitle() {
		return title;
	}

	public int getIconResource() {
		return iconResource;
	}
}
