/*
 * Holds one set of placement preferences (gender, power outlet, low bed, quiet, location,
 * reservation, mixed sleeper) plus a weekly Schedule; persons, beds and reservations each carry
 * one. The static methods decide and record placements. matchPersonOnBed checks a person against a
 * bed, using matchPersonOnRoom for the bed's room and logAndMatchDays for the day slots.
 * applyPersonOnBed and removePersonFromBed then write the person into, or clear them from, the
 * bed's schedule. matchSelection compares two selections directly, for example to filter
 * candidates. Any StringBuilder passed in gets a readable trace only when the caller seeds it with
 * some text first.
 */
package com.fenmevio.ath.bedplanner.models;

import com.fenmevio.ath.bedplanner.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> User selection for placement in a bed's Schedule</p>
 * <ul>
 * <li><code>gender</code></li>
 * <li><code>powerOutlet</code></li>
 * <li><code>lowBed</code></li>
 * <li><code>quiet</code></li>
 * </ul>
 *
 */
public class Selection {

	/**
	 * Labels shared by the info, debug and trace messages built below.
	 */
	public static final String PERSON_COLON_LABEL = " person: ";//$NON-NLS-1$

	public static final String BED_COLON_LABEL = "bed: ";//$NON-NLS-1$

	public static final String ROOM_COLON_LABEL = " room: ";//$NON-NLS-1$

	private static final Logger LOGGER = LoggerFactory.getLogger(Selection.class);

	/**
	 * Defaults to BOTH until setGender parses a value.
	 */
	private Gender gender = Gender.BOTH;

	/**
	 * Null means no preference: matchBoolbool lets null match any bed value, while isPowerOutlet
	 * reads null as false.
	 */
	private Boolean powerOutlet = null;

	private Boolean lowBed = null;

	private Boolean quiet = null;

	/**
	 * Null means no location was requested; setReqLocation stores an empty string when the input
	 * is "-".
	 */
	private String reqLocation;

	private Schedule schedule = new Schedule();

	/**
	 * Defaults to true; the String setter can set it to null, which isMixedSleeper reads as false.
	 */
	private Boolean mixedSleeper = true;

	private String reqReservation;

	/**
	 * Returns NO for a null bed or person. Returns YES only when location, room (YES), power, low
	 * bed and quiet all pass and every wanted day is free for this person. Returns RESERVATION
	 * when the room check yields RESERVATION, which bypasses the other checks and the day slots.
	 */
	public static MatchResult matchPersonOnBed(final Bed bed, final Person person, final Selection reservation, final StringBuilder results) {
		MatchResult state = MatchResult.NO;

		if ((null == bed) || (null == person)) {
		  return state;
	  }

		boolean onLocation = getLocationMatch(bed, person);
		// The room result can be YES, NO or RESERVATION, and each is handled differently below.
		MatchResult onRoom = matchPersonOnRoom(bed.getRoom(), person, reservation);

		// Power and quiet also pass when a reservation selection is given whose own preference is
		// null; low bed has no such exception.
		boolean withPower = getPowerMatch(bed, person, reservation);
		boolean onLowBed = matchBoolbool(person.getSelection().getLowBed(), bed.isLowBed());

		boolean onQuiet = getQuietMatch(bed, person, reservation);
		boolean myFlags = withPower && onLowBed && onQuiet;

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder("matchPersonOnBed: ")//$NON-NLS-1$
			  .append(person.toString())
			  .append(" ")//$NON-NLS-1$
			  .append(bed.toString(false))
			  .append(" onRoom:")//$NON-NLS-1$
			  .append(onRoom)
			  .append(" withPower:")//$NON-NLS-1$
			  .append(withPower)
			  .append(" onLow:")//$NON-NLS-1$
			  .append(onLowBed)
			  .append(" onQuiet:")//$NON-NLS-1$
			  .append(onQuiet)
			  .append(" onLocation:")//$NON-NLS-1$
			  .append(onLocation)
			  .toString());
		}

		// The trace records which checks passed before the reservation override below changes
		// onLocation and myFlags.
		logMatchOptions(bed, person, results, onLocation, onRoom, withPower, onLowBed, onQuiet);

		// A room reservation forces location and flags to pass, so the RESERVATION branch below is
		// taken and the day schedule is never checked.
		if (onRoom == MatchResult.RESERVATION) {
			onLocation = true;
			myFlags = true;
		}

		// Only the plain YES room path checks the day-by-day occupancy of the bed.
		if (onLocation && (onRoom == MatchResult.YES) && myFlags) {
			state = logAndMatchDays(bed, person, results);
		}

		if (onLocation && (onRoom == MatchResult.RESERVATION) && myFlags) {
			state = MatchResult.RESERVATION;
		}

		// The trace is written only into a builder the caller seeded; an empty or null builder
		// gets nothing.
		if ((null != results) && (0 != results.length())) {
			results.append(" schedule: ").append(state.name());//$NON-NLS-1$
		}

		return state;

	}

	/**
	 * Each day the person's schedule wants must be empty in the bed's schedule or already hold the
	 * same person. One clash makes the whole result NO. Example: the person wants MONDAY and
	 * TUESDAY and another person holds TUESDAY, so state turns false at TUESDAY and NO is
	 * returned. Days the person does not want are ignored.
	 */
	private static MatchResult logAndMatchDays(final Bed bed, final Person person, final StringBuilder results) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder(BED_COLON_LABEL)
			  .append(bed.getName())
			  .append(" ")//$NON-NLS-1$
			  .append(bed.getSelection().getScheduleForPerson(null))
			  .append(PERSON_COLON_LABEL)
			  .append(person.getName())
			  .append(" ")//$NON-NLS-1$
			  .append(person.getSelection().getScheduleForPerson(null))
			  .toString());
		}
		boolean state = true;
		for (Days day : Days.values()) {
			if (person.getSelection().getSchedule().isState(day)) {
				// The &= keeps state false once any wanted day clashes.
				state &= (bed.getSelection().getSchedule().getPerson(day) == null)
				   || bed.getSelection().getSchedule().getPerson(day).equals(person);
			}

			// Each trace entry shows the two-letter day, the occupant or "-", and the running
			// result so far, not that day's result alone.
			if ((null != results) && (0 != results.length())) {
				results.append(" :")//$NON-NLS-1$
				  .append(day.name().substring(0, 2).toLowerCase())
				  .append((bed.getSelection().getSchedule().getPerson(day) == null)
				     ? "-" //$NON-NLS-1$
				     : bed.getSelection().getSchedule().getPerson(day).getName())
				  .append(Utils.booleanToStrYN(state));
			}
		}
		MatchResult stateResult = state ? MatchResult.YES : MatchResult.NO;

		if ((stateResult == MatchResult.YES) && LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder("!matched! ")//$NON-NLS-1$
			  .append(person.toString())
			  .append(" - ")//$NON-NLS-1$
			  .append(bed.toString(false))
			  .toString());
		}

		return stateResult;
	}

	/**
	 * Compares the person's quiet preference with the bed's own selection, not with the room's
	 * quiet flag.
	 */
	private static boolean getQuietMatch(final Bed bed, final Person person, final Selection reservation) {
		return matchBoolbool(person.getSelection().getQuiet(), bed.getSelection().isQuiet())
		  || ((null != reservation) && (null == reservation.getQuiet()));
	}

	private static boolean getPowerMatch(final Bed bed, final Person person, final Selection reservation) {
		return matchBoolbool(person.getSelection().getPowerOutlet(), bed.isPowerOutlet())
		  || ((null != reservation) && (null == reservation.getPowerOutlet()));
	}

	/**
	 * With no requested location this always passes; otherwise the bed's location must equal it
	 * ignoring case, so a bed whose location is null fails.
	 */
	private static boolean getLocationMatch(final Bed bed, final Person person) {
		return person.getSelection().getReqLocation() == null ? true
		  : person.getSelection().getReqLocation().equalsIgnoreCase(
		  bed.getSelection().getReqLocation());
	}

	/**
	 * Appends a numbered label for each check that passed; Room is listed with its result unless
	 * it is NO.
	 */
	private static void logMatchOptions(final Bed bed, final Person person, final StringBuilder results,
	  final boolean onLocation, final MatchResult onRoom, final boolean withPower, final boolean onLow, final boolean onQuiet) {
		if ((null != results) && (results.length() > 0)) {
			results.append(" matching bed: ")//$NON-NLS-1$
			  .append(bed.getBedFQN())
			  .append(PERSON_COLON_LABEL)
			  .append(person.getPersonFQN());
			results.append(" result:");//$NON-NLS-1$
			if (onLocation) {
				results.append(" 1-Location");//$NON-NLS-1$
			}
			if (onRoom != MatchResult.NO) {
				results.append(" 2-Room(")//$NON-NLS-1$
				  .append(onRoom.name())
				  .append(")");//$NON-NLS-1$
			}
			if (withPower) {
				results.append(" 3-Power");//$NON-NLS-1$
			}
			if (onLow) {
				results.append(" 4-Low");//$NON-NLS-1$
			}
			if (onQuiet) {
				results.append(" 5-Quiet");//$NON-NLS-1$
			}
		}
	}

	/**
	 * lside holds the criteria and other the candidate's selection. When bed is given, it supplies
	 * the power value instead of other. Gender uses other's mixed-sleeper flag. Quiet and low bed
	 * compare against other's flags, where null reads as false.
	 */
	public static MatchResult matchSelection(final Selection lside, final Selection other, final Bed bed) {

		boolean matchGender = Gender.isMatch(lside.getGender(), other.getGender(), other.isMixedSleeper());
		boolean matchQuiet = (lside.getQuiet() == null) || (lside.isQuiet() == other.isQuiet());
		// Power passes when lside has no preference, or when lside asks for power and the bed (or
		// other, when bed is null) has it.
		boolean matchPower = (lside.getPowerOutlet() == null) || (lside.isPowerOutlet()
		  && (bed == null ? other.isPowerOutlet() : bed.isPowerOutlet()));
		boolean matchLowBed = (lside.getLowBed() == null) || (lside.isLowBed() == other.isLowBed());
		boolean matchBools = matchQuiet && matchPower && matchLowBed;
		// A non-blank reservation on lside must equal other's reservation, ignoring case.
		boolean matchReservation = !StringUtils.isBlank(lside.getReqReservation())
		  && StringUtils.equalsIgnoreCase(lside.getReqReservation(),
		  other.getReqReservation());
		MatchResult state = matchGender && matchBools ? MatchResult.YES : MatchResult.NO;

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder("Gen:")//$NON-NLS-1$
			  .append(lside.getGender())
			  .append("/")//$NON-NLS-1$
			  .append(other.getGender())
			  .append("/")//$NON-NLS-1$
			  .append(other.isMixedSleeper())
			  .append(":") //$NON-NLS-1$
			  .append(matchGender)
			  .append(" Q:")//$NON-NLS-1$
			  .append(lside.getQuiet())
			  .append("/")//$NON-NLS-1$
			  .append(other.getQuiet())
			  .append(":")//$NON-NLS-1$
			  .append(matchQuiet)
			  .append(" Pwr:")//$NON-NLS-1$
			  .append(lside.getPowerOutlet())
			  .append("/")//$NON-NLS-1$
			  .append(bed == null ? other.getPowerOutlet() : bed.getPowerOutlet())
			  .append(":")//$NON-NLS-1$
			  .append(matchPower)
			  .append(" Low:")//$NON-NLS-1$
			  .append(lside.getLowBed())
			  .append("/")//$NON-NLS-1$
			  .append(other.getLowBed())
			  .append(":")//$NON-NLS-1$
			  .append(matchLowBed)
			  .append(" Resv: ")//$NON-NLS-1$
			  .append(matchReservation)
			  .append(" = ")//$NON-NLS-1$
			  .append(state)
			  .toString());
		}

		// A reservation match only upgrades YES to RESERVATION; it never turns NO into a match.
		return (state == MatchResult.YES) && matchReservation ? MatchResult.RESERVATION : state;
	}

	/**
	 * Returns NO for a null room or person. A reservation on either side blocks a plain YES. A
	 * matching reservation forces gender and quiet to pass and yields RESERVATION. Example: the
	 * room reserves "A" and the person requests "a", so the result is RESERVATION. If the person
	 * requests "B" instead, the result is NO.
	 */
	public static MatchResult matchPersonOnRoom(final Room room, final Person person, final Selection reservation) {
		if ((null != room) && (null != person)) {

			boolean onGender = Gender.isMatch(room.getGender(), person.getGender());
			boolean onQuiet = matchBoolbool(person.getSelection().getQuiet(),
			  room.isQuietRoom());
			boolean unmatch = !StringUtils.isBlank(room.getReservation())
			  || !StringUtils.isBlank(person.getSelection().getReqReservation());
			// Without a reservation this is false. Otherwise both names must be non-blank and equal
			// ignoring case.
			boolean matchRequest = reservation != null
			  && !StringUtils.isBlank(reservation.getReqReservation())
			  && !StringUtils.isBlank(person.getReservation())
			  && StringUtils.equalsIgnoreCase(reservation.getReqReservation(), person.getReservation());
			// && binds tighter than ||, so this is matchRequest OR all three room-reservation
			// conditions together.
			boolean matchPerson = matchRequest
			  || !StringUtils.isBlank(room.getReservation())
			  && !StringUtils.isBlank(person.getSelection().getReqReservation())
			  && StringUtils.equalsIgnoreCase(person.getSelection().getReqReservation(), room.getReservation());

			if (matchPerson) {
				onGender = true;
				onQuiet = true;
			}

			// This plain result is returned only when the reservation branch below does not apply.
			MatchResult result = onGender && onQuiet && !unmatch ? MatchResult.YES : MatchResult.NO;
			if (unmatch) {
				LOGGER.debug("Selection reqReservation: Room: {} person: {} result: {}",//$NON-NLS-1$
				  room.getReservation(), person.getSelection().getReqReservation(),
				  matchPerson);
			}
			return onGender && onQuiet && matchPerson ? MatchResult.RESERVATION
			  : result;
		}
		return MatchResult.NO;
	}

	public static boolean matchBoolbool(final Boolean person, final boolean bed) {
		// no preference matches any bed value
		return person == null ? true : person.booleanValue() == bed;
	}

	/**
	 * Place person in the bed's schedule on each day of the person's schedule
	 *
	 * @param bed
	 * @param person
	 */
	public static void applyPersonOnBed(final Bed bed, final Person person) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(new StringBuilder(BED_COLON_LABEL)
			  .append(bed.getName())
			  .append(PERSON_COLON_LABEL)
			  .append(person.getName())
			  .toString());
		}

		// Overwrites any occupant on each wanted day without checking it; the person's unwanted
		// days keep their current values.
		for (Days day : Days.values()) {
			if (person.getSelection().getSchedule().isState(day)) {
				bed.getSelection().getSchedule().setPerson(day, person);
				bed.getSelection().getSchedule().setState(day, Boolean.TRUE);
			}
		}
	}

	/**
	 * NOTE : no need to modify room's roommates, room is stored in person
	 *
	 * @param room
	 * @param person
	 */
	public static void applyPersonOnRoom(final Room room, final Person person) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("RESERVATION: {}  person:  {} {}",//$NON-NLS-1$
			  (room != null ? room.getReservation() : null),
			  person.getName(),
			  person.getFullName());
		}

		person.setRoom(room);
	}

	/**
	 * Remove person from bed's schedule on each day of the person's schedule
	 *
	 * @param bed
	 * @param person
	 */
	public static void removePersonFromBed(final Bed bed, final Person person) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder(BED_COLON_LABEL)
			  .append(bed.getName())
			  .append(PERSON_COLON_LABEL)
			  .append(person.getName())
			  .toString());
		}

		// Clears only days the person wants and that the bed holds for this same person; other
		// occupants stay in place.
		for (Days day : Days.values()) {
			if (person.getSelection().getSchedule().isState(day)
			  && bed.getSelection().getSchedule().getPerson(day) != null
			  && bed.getSelection().getSchedule().getPerson(day).equals(person)) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("-- Removing person: {} {} from bed {} on day: {} --",//$NON-NLS-1$
					  person.getName(),
					  person.getSelection().getSchedule().toString(),
					  bed.getBedFQN(), day.name());
				}
				bed.getSelection().getSchedule().setPerson(day, null);
				bed.getSelection().getSchedule().setState(day, Boolean.FALSE);
			} else {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("-- Skip bed: {} day: {} person: {}", bed.getBedFQN(), day.name(),//$NON-NLS-1$
					  bed.getSelection().getSchedule().getPerson(day));
				}
			}
		}
	}

	/**
	 * Whether the schedule has a free slot on day indexes 2 to 6
	 *
	 * @return true if schedule has free slot else false
	 */
	public static boolean scheduleHasAvailableSlot(final Selection select) {
		boolean state = false;

		// Starts at the index Days.MONDAY.offset() returns, so earlier days are not checked; any
		// one empty slot in the range makes the result true.
		for (int index = Days.MONDAY.offset(); index < Days.values().length; index++) {
			state |= (select.getSchedule().getPerson(index) == null);
		}
		return state;
	}

	/**
	 * Compose presentation for person's schedule over week days <br/>
	 *
	 * @param person    person to match
	 * @param exclusive whether to hide not sought person in schedule
	 * @return person schedule on room presentation string
	 */
	public String getScheduleForPerson(final Person person, final boolean... exclusive) {
		// Any exclusive argument switches to exclusive mode; its value is ignored. Each day takes
		// five characters. Days that are empty or held by the given person show the state mark
		// from Utils.booleanToStr, and only these days count. In exclusive mode, days with no
		// state and days held by others become blanks; otherwise days held by others show "-". The
		// count of planned days follows after a space.
		boolean hasBool = exclusive.length != 0;
		StringBuilder result = new StringBuilder(Days.values().length * 5);
		String format = "%-2s:%-2s";
		String emptyFormat = "     ";
		String emptyFormatNot = "     ";
		String yes = "Y";//$NON-NLS-1$
		String no = "-";
		int count = 0;

		for (Days day : Days.values()) {
			Person today = schedule.getPerson(day);
			// With a null person, equals is false here, so only empty days take this branch.
			if ((today == null) || today.equals(person)) {
				result.append(
				  hasBool && !schedule.isState(day) ? emptyFormat
					 : String.format(format, day.name().substring(0, 2).toLowerCase(),
					 Utils.booleanToStr(schedule.isState(day), yes, no, "")));//$NON-NLS-1$ $NON-NLS-2$
				count += schedule.isState(day) ? 1 : 0;
			} else {
				result.append(hasBool ? emptyFormatNot : String.format(
				  format,
				  day.name().substring(0, 2).toLowerCase(), no));
			}
		}
		result.append(" ").append(count);
		return result.toString();
	}

	/**
	 * Same five-character layout as getScheduleForPerson but ignores occupants. Example: with only
	 * Monday and Tuesday set, Monday and Tuesday show Y, the rest show "-", and it ends with " 2".
	 */
	public String getScheduleInUse() {
		StringBuilder result = new StringBuilder(Days.values().length * 5);
		String format = "%-2s:%-2s";
		String yes = "Y";//$NON-NLS-1$
		String no = "-";
		int count = 0;

		for (Days day : Days.values()) {
			result.append(String.format(format, day.name().substring(0, 2).toLowerCase(),
			  schedule.isState(day) ? yes : no));
			count += schedule.isState(day) ? 1 : 0;
		}
		result.append(" ").append(count);
		return result.toString();
	}

	/**
	 * True when at least one day's state is set, whoever occupies it.
	 */
	public boolean isPlanned() {
		boolean planned = false;
		for (Days day : Days.values()) {
			planned |= schedule.isState(day);
		}
		return planned;
	}

	/**
	 * Lists distinct occupants in day order; duplicates are detected with equals.
	 */
	public List<Person> getPlannedPersons() {
		List<Person> plannedPersons = new ArrayList<>();

		for (Days day : Days.values()) {
			Person pPerson = schedule.getPerson(day);
			if ((pPerson != null) && !plannedPersons.contains(pPerson)) {
				plannedPersons.add(pPerson);
			}
		}
		return plannedPersons;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(final String gender) {
		this.gender = Gender.parse(gender);
	}

	public boolean isFemale() {
		return Gender.FEMALE.equals(gender);
	}

	public boolean isPowerOutlet() {
		return powerOutlet == null ? false : powerOutlet.booleanValue();
	}

	public Boolean getPowerOutlet() {
		return powerOutlet;
	}

	public void setPowerOutlet(final Boolean powerOutlet) {
		this.powerOutlet = powerOutlet;
	}

	/**
	 * A blank string clears the preference to null; anything else goes through
	 * Utils.stringToBoolean.
	 */
	public void setPowerOutlet(final String powerOutletStr) {
		if (StringUtils.isBlank(powerOutletStr)) {
			powerOutlet = null;
		} else {
			powerOutlet = Utils.stringToBoolean(powerOutletStr);
		}
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public void setSchedule(final Schedule schedule) {
		this.schedule = schedule;
	}

	/**
	 * Updates the states of the existing Schedule instead of replacing it, unlike the setter
	 * above.
	 */
	public void setSchedule(final String scheduleStr) {
		schedule.setState(scheduleStr);
	}

	public boolean isLowBed() {
		return lowBed == null ? false : lowBed.booleanValue();
	}

	public Boolean getLowBed() {
		return lowBed;
	}

	public void setLowBed(final Boolean lowBed) {
		this.lowBed = lowBed;
	}

	public void setLowBed(final String lowBedStr) {
		if (StringUtils.isBlank(lowBedStr)) {
			lowBed = null;
		} else {
			lowBed = Utils.stringToBoolean(lowBedStr);
		}
	}

	public boolean isQuiet() {
		return quiet == null ? false : quiet.booleanValue();
	}

	public Boolean getQuiet() {
		return quiet;
	}

	public void setQuiet(final Boolean quiet) {
		this.quiet = quiet;
	}

	public void setQuiet(final String quietStr) {
		if (StringUtils.isBlank(quietStr)) {
			quiet = null;
		} else {
			quiet = Utils.stringToBoolean(quietStr);
		}
	}

	public String getReqLocation() {
		return reqLocation;
	}

	/**
	 * Blank becomes null (no requirement), "-" becomes an empty string, and anything else is
	 * stored as given.
	 */
	public void setReqLocation(final String reqLocation) {
		if (StringUtils.isBlank(reqLocation)) {
			this.reqLocation = null;
		} else if ("-".equals(reqLocation)) {//$NON-NLS-1$
			this.reqLocation = "";//$NON-NLS-1$
		} else {
			this.reqLocation = reqLocation;
		}
	}

	public boolean isMixedSleeper() {
		return mixedSleeper == null ? false : mixedSleeper.booleanValue();
	}

	public Boolean getMixedSleeper() {
		return mixedSleeper;
	}

	public void setMixedSleeper(final boolean mixedSleeper) {
		this.mixedSleeper = mixedSleeper;
	}

	/**
	 * Blank becomes null, which isMixedSleeper reads as false.
	 */
	public void setMixedSleeper(final String mixedSleeper) {
		if (StringUtils.isBlank(mixedSleeper)) {
			this.mixedSleeper = null;
		} else {
			this.mixedSleeper = Utils.stringToBoolean(mixedSleeper);
		}
	}

	public String getReqReservation() {
		return reqReservation;
	}

	public void setReqReservation(final String reqReservation) {
		this.reqReservation = reqReservation;
	}

	/**
	 * Leaves out the schedule, mixed-sleeper flag and reservation.
	 */
	@Override
	public String toString() {
		return new StringBuilder("Gen:")//$NON-NLS-1$
		  .append(gender)
		  .append(" Pow:")//$NON-NLS-1$
		  .append(powerOutlet)
		  .append(" Low:")//$NON-NLS-1$
		  .append(lowBed)
		  .append(" Q:")//$NON-NLS-1$
		  .append(quiet)
		  .append(" loc:")//$NON-NLS-1$
		  .append(reqLocation)
		  .toString();
	}
}
