/*
 * Static helpers that read yes/no text as booleans, turn Boolean values back into display text,
 * find or count yes marks in a schedule string with one character per slot, and join name parts
 * into a dot-separated path.
 */
package com.fenmevio.ath.bedplanner;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
	private static final Logger LOGGER = LoggerFactory.getLogger(Utils.class);

	/**
	 * Tokens are compared after trimming and upper-casing, so "yes", " Ja " and "1" all match; "T"
	 * and "1" count as yes, while "F" and "0" count as no.
	 */
	private static final List<String> YES_CHARACTERS = Arrays.asList("Y", "J", "O", "T", "1", "OUI", "TRUE", "YES", "JA", "ONE");
	private static final List<String> NO_CHARACTERS = Arrays.asList("N", "F", "0", "NON", "FALSE", "NO", "NEE", "ZERO");

	private Utils() {
	}

	public static String convertNameToFqn(String name) {
		return name.replaceAll("[\\.]", "_");
	}

	/**
	 * A null or blank string counts as a valid boolean, so empty cells pass this check; any text
	 * that is in neither list gives false.
	 */
	public static boolean isBooleanString(String str) {
		return StringUtils.isBlank(str) || YES_CHARACTERS.contains(str.trim().toUpperCase()) || NO_CHARACTERS.contains(str.trim().toUpperCase());
	}

	/**
	 * Anything not in the yes list gives false, including no tokens, unknown text and null.
	 */
	public static boolean stringToBoolean(String str) {
		return str == null ? false : YES_CHARACTERS.contains(str.trim().toUpperCase());
	}
	
	/**
	 * Returns the caller's text unchanged when it reads as yes, and an empty string otherwise; for
	 * example "ja" stays "ja" and "maybe" becomes "".
	 */
	public static String stringToBooleanStr (String str) {
		return stringToBoolean(str) ? str : "";
	}

	public static String booleanToStr(Boolean bool) {
		return booleanToStr(bool, "YES", "no", "-");
	}
	
	public static String booleanToStrJaNee(Boolean bool) {
		return booleanToStr(bool, "Ja", "nee", "-");
	}

	public static String booleanToStrJa(Boolean bool) {
		return booleanToStr(bool, "Ja", "", "");
	}

	public static String booleanToStr(Boolean bool, String nulVal) {
		return booleanToStr(bool, "YES", "no", nulVal);
	}

	/**
	 * A null Boolean picks nulVal; otherwise true picks yesVal and false picks noVal. For example,
	 * (null, "Y", "N", "-") gives "-".
	 */
	public static String booleanToStr(Boolean bool, String yesVal, String noVal, String nulVal) {
		String notNull = bool != null && bool ? yesVal : noVal;
		return bool == null ? nulVal : notNull;
	}

	public static String booleanToStrNA(Boolean bool) {
		return bool == null ? "na" : bool.toString();
	}

	public static String booleanToStrYN(Boolean bool) {
		return booleanToStr(bool, "Y", "N", "-");
	}

	public static String booleanToStrYN(Boolean bool, String nulVal) {
		return booleanToStr(bool, "Y", "N", nulVal);
	}

	/**
	 * Each character is read with stringToBoolean and the index of the first yes is returned. Null
	 * or empty input gives 0, and a non-empty string with no yes gives -1; for example "NNYJ"
	 * gives 2.
	 */
	public static int firstYesInStr(String scheduleStr) {
		int result = 0;
		if (scheduleStr != null && !scheduleStr.isEmpty()) {
			result = -1;
			// The loop condition result < 0 ends the scan as soon as the first yes is found.
			for (int o = 0; o < scheduleStr.length() && result < 0; o++) {
				result = Utils.stringToBoolean(scheduleStr.substring(o, o + 1)) ? o : result;
			}
		}
		return result;
	}

	/**
	 * Adds one for each character that reads as yes; for example "YN1J0" gives 3, and null or
	 * empty input gives 0.
	 */
	public static int countYesInStr(String scheduleStr) {
		int result = 0;
		if (scheduleStr != null && !scheduleStr.isEmpty()) {
			for (int o = 0; o < scheduleStr.length(); o++) {
				result += Utils.stringToBoolean(scheduleStr.substring(o, o + 1)) ? 1 : 0;
			}
		}
		return result;
	}

	/**
	 * Blank parts are skipped. Each remaining part has its dots replaced by underscores, and the
	 * parts are joined with dots; for example ("a.b", "", "c") gives "a_b.c", and all-blank parts
	 * give "".
	 */
	public static String stringFqn(String... svs) {
		if (svs.length == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder();

		for (String sv : svs) {
			if (!StringUtils.isBlank(sv)) {
				sb.append(convertNameToFqn(sv)).append(".");
			}
		}
		// Any appended part leaves at least two characters, for example "x.", so this always
		// removes the trailing separator.
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	/**
	 * Logs each character of a sample string with its stringToBoolean result at info level.
	 */
	public static void main(String[] args) {
		String states = "YNYOYNYJY";
		for (int o = 0; o < states.length(); o++) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info(Integer.toString(o) + " - " +Utils.stringToBoolean(states.substring(o, o+1)));
			}
		}
	}
}
