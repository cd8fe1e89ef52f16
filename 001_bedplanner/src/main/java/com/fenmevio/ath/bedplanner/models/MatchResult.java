/*
 * Three outcomes of matching a person to a room or bed, each with an integer code.
 */
package com.fenmevio.ath.bedplanner.models;

public enum MatchResult {
	NO(0), //
	YES(1), //
	RESERVATION(2);

	int match;

	MatchResult() {
	}

	MatchResult(int match) {
		this.match = match;
	}
}
