package com.fenmevio.ath.bedplanner.models;

/**
 * Base of the named planning objects: beds, rooms, locations, persons, teams and the planner.
 */
public class BaseIdName {
	/**
	 * Null until set; subclasses may also assign it directly.
	 */
	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
