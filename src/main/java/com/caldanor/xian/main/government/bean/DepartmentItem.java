package com.caldanor.xian.main.government.bean;

/**
 * A department a consult or complaint is sent to (department/getList).
 */
public class DepartmentItem {
	private String departmentId;
	private String name;

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
