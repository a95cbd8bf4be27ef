package com.caldanor.xian.main.user.bean;

import java.util.List;

/**
 * A category of the apps the user may add (app/addAppListNew), with its apps.
 */
public class AppCategory {
	private String name;
	private List<App> apps;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<App> getApps() {
		return apps;
	}

	public void setApps(List<App> apps) {
		this.apps = apps;
	}

	/** An app; added tells whether it is among the user's apps. */
	public static class App {
		private String id;
		private String name;
		private String icon;
		private boolean added;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public boolean isAdded() {
			return added;
		}

		public void setAdded(boolean added) {
			this.added = added;
		}
	}
}
