package com.caldanor.xian.main.government.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's layout from the server: its modules in the order they are shown.
 */
public class HomeModuleResponse {
	private List<HomeModule> result = new ArrayList<>();

	public List<HomeModule> getResult() {
		return result;
	}

	public void setResult(List<HomeModule> result) {
		this.result = result;
	}
}
