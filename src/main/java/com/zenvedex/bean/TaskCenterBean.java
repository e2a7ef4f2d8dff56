/*
 * Serializable task entry with an int id, text fields for name, describe, address, money and the
 * two counts, and int is_expired and is_join codes.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 任务
public class TaskCenterBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String describe;
	private String address;
	private String money;
	/**
	 * numbers and join_numbers are strings; compared as text "10" sorts before "9", so parse them
	 * before any numeric comparison.
	 */
	private String numbers;
	private String join_numbers;
	/**
	 * is_expired and is_join are int codes; an unset value reads as 0, indistinguishable from an
	 * explicit 0.
	 */
	private int is_expired;
	private int is_join;

	public TaskCenterBean() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getNumbers() {
		return numbers;
	}

	public void setNumbers(String numbers) {
		this.numbers = numbers;
	}

	public String getJoin_numbers() {
		return join_numbers;
	}

	public void setJoin_numbers(String join_numbers) {
		this.join_numbers = join_numbers;
	}

	public int getIs_expired() {
		return is_expired;
	}

	public void setIs_expired(int is_expired) {
		this.is_expired = is_expired;
	}

	public int getIs_join() {
		return is_join;
	}

	public void setIs_join(int is_join) {
		this.is_join = is_join;
	}
}
