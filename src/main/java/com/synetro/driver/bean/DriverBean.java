/*
 * Holds the driver profile answer as plain fields with getters and setters and does no parsing of
 * its own, so whatever fills it must set each value. The nested Data carries the driver's details,
 * and every value, numeric-looking ones included, is kept as text.
 */
package com.synetro.driver.bean;

/** The driver profile answer: status, msg and the driver in data. */
public class DriverBean {
	private String status;
	private String msg;
	/**
	 * Null until setData is called, and getData hands back exactly what was set.
	 */
	private Data data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Static nested, so it can be created and filled without an outer DriverBean. Values such as
	 * money, dri_years and dri_count stay strings, so a caller must parse them, and an empty or
	 * non-numeric value fails there rather than here.
	 */
	public static class Data {
		private String name;
		private String mobile;
		private String work_status;
		private String account;
		private String money;
		private String email;
		private String census_reg;
		private String dri_years;
		private String dri_licence;
		private String dri_count;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getWork_status() {
			return work_status;
		}

		public void setWork_status(String work_status) {
			this.work_status = work_status;
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getCensus_reg() {
			return census_reg;
		}

		public void setCensus_reg(String census_reg) {
			this.census_reg = census_reg;
		}

		public String getDri_years() {
			return dri_years;
		}

		public void setDri_years(String dri_years) {
			this.dri_years = dri_years;
		}

		public String getDri_licence() {
			return dri_licence;
		}

		public void setDri_licence(String dri_licence) {
			this.dri_licence = dri_licence;
		}

		public String getDri_count() {
			return dri_count;
		}

		public void setDri_count(String dri_count) {
			this.dri_count = dri_count;
		}
	}
}
