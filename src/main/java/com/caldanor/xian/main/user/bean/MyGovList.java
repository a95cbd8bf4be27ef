/*
 * A page of GovItem entries from the government package, plus a flag telling the caller whether a
 * further page can be requested. Both are plain fields with accessors.
 */
package com.caldanor.xian.main.user.bean;

import com.caldanor.xian.main.government.bean.GovItem;

import java.util.List;

/**
 * A page of the user's favourite government items (cust/myGov).
 */
public class MyGovList {
	private List<GovItem> items;
	private boolean hasNextPage;

	public List<GovItem> getItems() {
		return items;
	}

	public void setItems(List<GovItem> items) {
		this.items = items;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}
}
