/*
 * Plain data holder for one home page block: four strings for the block's kind, title, title
 * colour and image, plus the list of cells it shows. Every string stays null until set.
 */
package com.caldanor.xian.main.government.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of the home page: its type (core_operation_box, icon_box, banner, list, ...), an
 * optional title row and its cells.
 */
public class HomeModule {
	private String moduleType;
	private String moduleTitle;
	private String moduleTitleColor;
	private String moduleImgUrl;
	/**
	 * Starts as an empty list, so getValue returns an empty list rather than null unless setValue
	 * is handed null.
	 */
	private List<HomeModuleItem> value = new ArrayList<>();

	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public String getModuleTitle() {
		return moduleTitle;
	}

	public void setModuleTitle(String moduleTitle) {
		this.moduleTitle = moduleTitle;
	}

	public String getModuleTitleColor() {
		return moduleTitleColor;
	}

	public void setModuleTitleColor(String moduleTitleColor) {
		this.moduleTitleColor = moduleTitleColor;
	}

	public String getModuleImgUrl() {
		return moduleImgUrl;
	}

	public void setModuleImgUrl(String moduleImgUrl) {
		this.moduleImgUrl = moduleImgUrl;
	}

	public List<HomeModuleItem> getValue() {
		return value;
	}

	public void setValue(List<HomeModuleItem> value) {
		this.value = value;
	}
}
