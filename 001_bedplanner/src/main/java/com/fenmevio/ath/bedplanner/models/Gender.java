/*
 * Lists the three genders used for rooms and people, each with a one-letter short name. It parses
 * free text into a gender and offers two rules for whether a person's gender fits a room's.
 */
package com.fenmevio.ath.bedplanner.models;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum Gender {
	MALE("M"), //
	FEMALE("F"), //
	BOTH("B");

	private static final Logger LOGGER = LoggerFactory.getLogger(Gender.class);

	private String shortName;

	Gender(String shortName) {
		this.shortName = shortName;
	}

	public String getShortName() {
		return shortName;
	}

	/**
	 * Only the first character of the trimmed, upper-cased text counts: F or V give FEMALE, X or B
	 * give BOTH, and anything else, including null or blank text, gives MALE. For example "female"
	 * gives FEMALE and "Both" gives BOTH.
	 */
	public static Gender parse(String gender) {
		String search = gender != null && !gender.trim().isEmpty() ? gender.toUpperCase().trim().substring(0, 1) : "";
		Gender result = null;

		switch (search) {
		case "F":
			result = FEMALE;
			break;
		case "V":
			result = FEMALE;
			break;
		case "X":
			result = BOTH;
			break;
		case "B": // both
			result = BOTH;
			break;
		default:
			result = MALE;
		}
		LOGGER.trace("Gender parsing: {} result: {}", gender, result);

		return result;
	}

	/**
	 * matches any person on a room of the same gender or on a both room
	 */
	public static boolean isMatch(Gender roomGender, Gender personGender) {
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("Gender matching Room: {} Person: {}", roomGender, personGender);
		}

		// roomGender must not be null because equals is called on it.
		if (BOTH.equals(roomGender) || roomGender.equals(personGender)) {
			return true;
		}
		return false;
	}

	/**
	 * A BOTH room accepts a person only when mixedSleeper is true; otherwise the genders must be
	 * equal. For example, a BOTH room with a MALE person who is not a mixed sleeper gives false.
	 */
	public static boolean isMatch(Gender roomGender, Gender personGender, boolean mixedSleeper) {
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("Gender exact-matching Room: {} Person: {} mix: {}", roomGender, personGender, mixedSleeper);
		}

		if ((mixedSleeper && BOTH.equals(roomGender)) || roomGender.equals(personGender)) {
			return true;
		}
		return false;
	}
}
