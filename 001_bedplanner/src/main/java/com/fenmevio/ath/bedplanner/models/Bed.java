/*
 * Models one bed in a room as a bed number, a room and a Selection of attributes that people are
 * matched against. Attributes missing on the bed fall back to its room, setRoom copies the room's
 * gender and quiet flags into the selection, and setName derives the number when the name is
 * numeric. getSelection refreshes the location and low-bed flags before returning the selection.
 * setSelection(Person) runs the Selection match helpers and, when they pass, applies the person
 * and links them to this bed. Ordering and equality use the bed number when both beds have one,
 * and otherwise the name ignoring case.
 */
package com.fenmevio.ath.bedplanner.models;

import com.fenmevio.ath.bedplanner.Utils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bed extends BaseIdName implements Comparable<Bed> {
	private static final Logger LOGGER = LoggerFactory.getLogger(Bed.class);

	private Integer bedNumber;
	private Room room;

	private Selection selection = new Selection();

	public Bed() {

	}

	public Bed(String name) {
		setName(name);
	}

	public Bed(String name, String powerStr) {
		setName(name);
		selection.setPowerOutlet(powerStr);
	}

	/**
	 * An optional first flag set to true prints the qualified location instead of the bed number;
	 * power, low bed and quiet print as YES, no or "-".
	 */
	public String toString(boolean... fqn) {
		StringBuilder sb = new StringBuilder();

		sb.append("bed").append(fqn.length != 0 && fqn[0] ? " loc:" + getBedFQN() : " nr:" + bedNumber)
				.append(" Gen:").append(selection.getGender()).append(" Pwr:").append(Utils.booleanToStr(selection.getPowerOutlet()))
				.append(" Low:").append(Utils.booleanToStr(isLowBed())).append(" Q:").append(Utils.booleanToStr(selection.getQuiet()));

		return sb.toString();
	}

	/**
	 * The bed's own value wins; only when it is null and a room is set does the room's value
	 * apply, so the result can still be null.
	 */
	public Boolean getPowerOutlet() {
		Boolean myPower = selection.getPowerOutlet();
		if (room != null && myPower == null) {
			myPower = room.getPowerOutlets();
		}
		return myPower;
	}
	/**
	 * Primitive form of getPowerOutlet: a null value with no room reads as false.
	 */
	public boolean isPowerOutlet() {
		Boolean myPower = selection.getPowerOutlet();
		if (room != null && myPower == null) {
			return room.isPowerOutlets();
		}
		return myPower == null ? false : myPower;
	}
	
	public String getLocation() {
		if (room != null && room.getLocation() != null) {
			return room.getLocation().getName();
		}
		return null;
	}

	/**
	 * Unlike getBedFQN, the order is always location, room, bed, with no dot replacement; without
	 * a room that has a location, only the bed name is returned.
	 */
	public String getBedUrl() {
		// location.room.bed
		String result = "";
		if (room != null && room.getLocation() != null) {
			result += room.getLocation().getName() + "." + room.getName() + ".";
		}
		return result + name;
	}

	/**
	 * A bed without a number is never low. With the Settings flag on, even numbers are low,
	 * otherwise odd numbers; for example bed 4 is low only when the flag is on.
	 */
	public boolean isLowBed() {
		if (bedNumber == null) {
			return false;
		}

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("bednr: {} set:{} %2:{}", bedNumber, Settings.isLowBedEvenNumbers(), bedNumber % 2);
		}

		boolean evenOdd = Settings.isLowBedEvenNumbers() ? bedNumber % 2 == 0 : bedNumber % 2 == 1;

		return evenOdd;
	}

	/**
	 * Returns the plain name when the bed has no room or the name is blank. Settings picks
	 * bed-first or location-first order, and stringFqn drops a missing location name and replaces
	 * dots inside each part.
	 */
	public String getBedFQN() {
		String bfqn = name;
		if (room != null && !StringUtils.isBlank(bfqn)) {
			String roomname = room.getName();
			String locName = room.getLocation() != null ? room.getLocation().getName() : "";

			if (Settings.isBedsFqnNotationReverse()) {
				bfqn = Utils.stringFqn(bfqn, roomname, locName);
			} else {
				bfqn = Utils.stringFqn(locName, roomname, bfqn);
			}
		}

		return bfqn;
	}

	/**
	 * A numeric name such as "12" also sets bed number 12; a non-numeric name leaves any earlier
	 * number untouched.
	 */
	@Override
	public void setName(String name) {
		this.name = name;
		// if bedname is number setBedNumber also..
		if (name != null && !name.isEmpty()) {
			try {
				setBedNumber(Integer.parseInt(name));
			} catch (NumberFormatException nfe) {
				// not a number: keep name only
			}
		}
	}

	public Integer getBedNumber() {
		return bedNumber;
	}

	public void setBedNumber(Integer bedNumber) {
		this.bedNumber = bedNumber;
	}

	public Room getRoom() {
		return room;
	}

	/**
	 * The room must not be null. Ladies-only true becomes gender "F", false becomes "M" and null
	 * stays null, and the room's quiet flag overwrites the selection's quiet flag.
	 */
	public void setRoom(Room room) {
		this.room = room;
		selection.setGender(Utils.booleanToStr(this.room.getLadiesOnly(), "F", "M", null));
		selection.setQuiet(this.room.getQuietRoom());
	}

	/**
	 * Each call overwrites the requested location and low-bed flag from the current room and
	 * number; getRawSelection returns the selection without this refresh.
	 */
	public Selection getSelection() {
		selection.setReqLocation(getLocation());
		selection.setLowBed(isLowBed());
		return selection;
	}

	public Selection getRawSelection() {
		return selection;
	}

	/**
	 * Because && binds tighter than ||, the test reads: a numeric requested location, or else
	 * (room match not NO, person not yet planned and bed match not NO).
	 */
	public void setSelection(Person person) {
		if (person == null) {
			return;
		}
		// a numeric requested location places the person directly; otherwise
		// an unplanned person must match both room and bed
		if (StringUtils.isNumeric(person.getSelection().getReqLocation()) //
				|| Selection.matchPersonOnRoom(room, person, selection) != MatchResult.NO && !person.isPlanned()
						&& Selection.matchPersonOnBed(this, person, null, null) != MatchResult.NO) {
			Selection.applyPersonOnBed(this, person);
			// Person.setBed marks the person planned and may pin the team's location to this bed's
			// location.
			person.setBed(this);
			LOGGER.debug("Person {} on bed {}", person.getName(), name);
		}
	}

	public void setSelection(Selection selection) {
		this.selection = selection;
	}

	/**
	 * The room's gender takes precedence over the bed's own selection.
	 */
	public boolean isFemale() {
		return room != null ? room.isLadiesOnly() : selection.isFemale();
	}

	public Gender getGender() {
		return room != null ? room.getGender() : selection.getGender();
	}

	public boolean isQuiet() {
		return selection.isQuiet();
	}

	public boolean isPlanned() {

		int result = 0;
		// true when no day of the schedule has a person assigned
		for (Days day : Days.values()) {
			if (selection.getSchedule().getPerson(day) == null) {
				result++;
			}
		}
		if (result == Days.values().length) {
			return true;
		}
		return false;
	}

	/**
	 * Compares bed numbers when both beds have one, otherwise names ignoring case; when neither
	 * pair is complete the beds compare as 0.
	 */
	@Override
	public int compareTo(Bed o) {
		if (o.getBedNumber() != null && bedNumber != null) {
			return bedNumber.compareTo(o.getBedNumber());
		} else if (o.getName() != null && name != null) {
			return name.compareToIgnoreCase(o.getName());
		}
		return 0;
	}
	
	/**
	 * Follows the same rules as compareTo, except that beds lacking both numbers and names are
	 * unequal; the room is not compared, so bed 3 in two different rooms counts as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o.getClass().equals(getClass())) {
			if (((Bed) o).getBedNumber() != null && bedNumber != null) {
				return ((Bed) o).getBedNumber().equals(bedNumber);
			} else if (((Bed) o).getName() != null && name != null) {
				return ((Bed) o).getName().equalsIgnoreCase(name);
			} 
			else {
				return false;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Uses the number when present, otherwise the lower-cased name, which keeps the hash
		// consistent with case-insensitive equals.
		return bedNumber != null ? bedNumber.hashCode() : name.toLowerCase(Locale.ROOT).hashCode();
	}
	
}
