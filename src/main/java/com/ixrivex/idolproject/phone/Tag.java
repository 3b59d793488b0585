/*
 * Holds a tag's display name and numeric id, set once in the constructor and only read afterwards.
 */
package com.ixrivex.idolproject.phone;

/**
 * 搜索标签
 */
public class Tag {
	private String name;
	private int id;

	public Tag(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
