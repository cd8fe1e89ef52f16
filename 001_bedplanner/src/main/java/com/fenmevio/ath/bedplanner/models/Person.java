/*
 * Models a person to place: a name, a full name, teams, and a Selection of wishes. The constructor
 * that takes a map fills these fields by position from BedPlanner's person fields. A bed, a room
 * or a non-blank reservation marks the person planned, and none of these setters clears the flag.
 * setBed can pin the team's location to the bed's location and move the person to the recorded
 * real team. getSelection copies the team's requested location into the selection.
 */
package com.fenmevio.ath.bedplanner.models;

import com.fenmevio.ath.bedplanner.Utils;

import java.security.InvalidParameterException;
import java.util.FormatFlagsConversionMismatchException;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Person extends BaseIdName implements Comparable<Person> {
	private static final Logger LOGGER = LoggerFactory.getLogger(Person.class);

	private String fullName;

	private Team team;
	private Bed bed;
	private Room room;
	private Selection selection = new Selection();
	private Boolean planned;
	private Team realTeam;

	private String reservation;

	public Person() {
	}

	public Person(String name) {
		this.name = name;
	}

	/**
	 * A map without a "name" key throws InvalidParameterException. Values are assigned by their
	 * index in BedPlanner.getPersonFields(), and indexes above 9 are ignored. Flag fields go
	 * through stringToBooleanStr, so only yes tokens are kept and all other text becomes "".
	 */
	public Person(Map<String, String> personMap) {
		// Assures some info about this person details available
		if (personMap != null && personMap.containsKey("name")) {
			String val;
			for (int index = 0; index < BedPlanner.getPersonFields().length; index++) {
				val = personMap.get(BedPlanner.getPersonFields()[index]);

				switch (index) {
				case 0:
					name = val;
					break;
				case 1:
					fullName = val;
					break;
				case 2:
					selection.setGender(val);
					break;
				case 3:
					selection.setPowerOutlet(Utils.stringToBooleanStr(val));
					break;
				case 4:
					selection.setQuiet(Utils.stringToBooleanStr(val));
					break;
				case 5:
					selection.setLowBed(Utils.stringToBooleanStr(val));
					break;
				case 6:
					selection.setSchedule(val);
					break;
				case 7:
					selection.setReqLocation(val);
					break;
				case 8:
					selection.setMixedSleeper(Utils.stringToBooleanStr(val));
					break;
				case 9:
					selection.setReqReservation(val);
					break;
				default:
					break;
				}
			}
		} else {
			throw new InvalidParameterException();
		}
	}

	@Override
	public String toString() {
		// Format arguments by position: 1 name, 2 FQN, 3 gender short name, 4 power, 5 low bed, 6
		// quiet, 7 team with real team, 8 full name, 9 mixed sleeper, 10 real team name; the
		// leading %s takes argument 1.
		String fmt = "person nr:%s Gen:%3$s Pwr:%4$s Low:%5$s Q:%6$s";
		return toString(fmt);
	}

	public String toString(String format) {
		String rt;
		// Only FormatFlagsConversionMismatchException is turned into the fixed error text; other
		// format exceptions propagate to the caller.
		try {
			rt = realTeam == null ? "" : " [" + realTeam.getName() + "]";
			return String.format(format, name, getPersonFQN(), selection.getGender().getShortName(), Utils.booleanToStr(selection.getPowerOutlet()),
					Utils.booleanToStr(selection.getLowBed()), Utils.booleanToStr(selection.getQuiet()), team == null ? "" : team.getName() + rt, fullName,
					Utils.booleanToStr(selection.isMixedSleeper()), getRealTeamName());
		} catch (FormatFlagsConversionMismatchException e) {
			LOGGER.warn("person.toString(String): format error", e);
		}

		return "person.toString(String): format error";
	}

	public String getAttributes() {
		String fmt = "Gen:%3$s Pwr:%4$s Low:%5$s Quiet:%6$s Mix:%9$s";
		return toString(fmt);
	}

	/**
	 * For example, name "p1", full name "P One", female, team "t1" and bed "3" give "p1 P
	 * One[F].t1.[3]".
	 */
	public String getPersonFQN() {
		return name + " " + fullName + "[" + getGender().getShortName() + "]" //
				+ (team == null ? "" : "." + team.getName()) //
				+ (bed == null ? "" : ".[" + bed.getName() + "]");
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	// Gender
	public boolean isFemale() {
		return selection.isFemale();
	}

	public Gender getGender() {
		return selection.getGender();
	}

	public void setGender(String gender) {
		selection.setGender(gender);
	}

	// Team
	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	// Bed
	public Bed getBed() {
		return bed;
	}

	public void setBed(Bed bed) {
		this.bed = bed;
		// A non-null bed sets planned to true; a null bed leaves the flag as it was.
		planned = this.bed != null || (planned != null && planned);

		// no requested location for person or team and the bed has a location
		if (selection.getReqLocation() == null && team != null && team.getReqLocation() == null && StringUtils.isBlank(selection.getReqReservation()) && bed != null
				&& bed.getRoom() != null && bed.getRoom().getLocation() != null) {

			// apply placed location to team in same location
			team.setReqLocation(bed.getRoom().getLocation());
			LOGGER.info("-- Placing team: " + team.getName() + " in location: " + bed.getRoom().getLocation().getName() + " --###");
		}

		// adjust team for real team
		if (bed != null && realTeam != null && team != null) {
			// Moves the person from the current team to the real team and clears realTeam so the
			// move happens only once; the location pin above has already gone to the old team.
			team.getPersons().remove(this);
			team = realTeam;
			team.addPerson(this);
			realTeam = null;
		}
	}

	/**
	 * Needs a team linked to a planner. Bed.setSelection decides whether the person fits, and
	 * planned is then recomputed from whether the person holds any bed.
	 */
	public void setBed(String bedStr) {
		if (team == null || team.getBedPlanner() == null) {
			return;
		}

		Bed searchBed = team.getBedPlanner().findBed(bedStr);
		if (searchBed != null) {
			searchBed.setSelection(this);
			planned = bed != null || (planned != null && planned);
		}
	}

	public Selection getSelection() {
		// apply planned location
		if (team != null && team.getReqLocation() != null) {
			selection.setReqLocation(team.getReqLocation().getName());
		}
		return selection;
	}

	// Room
	public Room getRoom() {
		return room;
	}

	public void setRoom(Room room) {
		this.room = room;
		// Like setBed, a room can set planned to true but never clears it.
		planned = this.room != null || (planned != null && planned);
	}

	// raw selection
	public Selection getRawSelection() {
		return selection;
	}

	public void setSelection(Selection selection) {
		this.selection = selection;
	}

	// planned
	public Boolean getPlanned() {
		return planned;
	}

	public boolean isPlanned() {
		return planned == null ? false : planned;
	}

	public void setPlanned(Boolean planned) {
		this.planned = planned;
	}

	// real team
	public Team getRealTeam() {
		return realTeam;
	}

	public String getRealTeamName() {
		return realTeam == null ? "" : realTeam.getName();
	}

	public void setRealTeam(Team realTeam) {
		this.realTeam = realTeam;
	}

	// reservation
	public String getReservation() {
		// The room's reservation wins whenever a room is set, even when that reservation is null.
		return room != null ? room.getReservation() : reservation;
	}

	public void setReservation(String reservation) {
		this.reservation = reservation;
		// A non-blank reservation marks the person planned; a blank one leaves the flag unchanged.
		planned = !StringUtils.isBlank(this.reservation) || (planned != null && planned);
	}

	/**
	 * An optional true flag returns the bed URL form instead of the bed FQN. Without a bed, the
	 * room FQN is used, and with neither a bed nor a room the result is "".
	 */
	public String getSleepLocation(boolean... urlpart) {
		String result = "";

		if (bed != null) {
			result = urlpart.length > 0 && urlpart[0] ? bed.getBedUrl() : bed.getBedFQN();
		} else if (room != null) {
			result = room.getRoomFQN();
		}
		return result;
	}

	@Override
	public int compareTo(Person o) {
		if (o.getName() != null && name != null) {
			return name.compareToIgnoreCase(o.getName());
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses the name ignoring case; team, bed and selection are not compared.
		if (o != null && o.getClass().equals(getClass())) {
			if (((Person) o).getName() != null && name != null) {
				return ((Person) o).getName().equalsIgnoreCase(name);
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return name.toLowerCase(Locale.ROOT).hashCode();
	}

}
