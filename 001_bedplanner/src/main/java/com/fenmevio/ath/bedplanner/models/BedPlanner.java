package com.fenmevio.ath.bedplanner.models;

import com.fenmevio.ath.bedplanner.Utils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Find sleep place for Bed planner.
 */
public class BedPlanner extends BaseIdName {

	private static final Logger LOGGER = LoggerFactory.getLogger(BedPlanner.class);

	/**
	 * List of locations on this organization.
	 */
	private SortedSet<Location> locations = new TreeSet<>();

	/**
	 * List of teams for this bed planning.
	 */
	private SortedSet<Team> teams = new TreeSet<>();

	/**
	 * List of valid reservation names for this bed planning.
	 */
	private List<String> reservations = new ArrayList<>();

	/**
	 * Have we validated the single night location?<br>
	 * This flag ensures we only validate the single night location for existence once.
	 */
	private boolean validatedSingleNightLocation = false;

	/**
	 * Keep statistics.
	 */
	private Map<String, List<Integer>> statistics = new LinkedHashMap<>();

	/**
	 * Gender female code.
	 */
	private static final String	GENDER_FEMALE = "F";

	/**
	 * Gender male code.
	 */
	private static final String	GENDER_MALE = "M";

	/**
	 * Male and Female code.
	 */
	private static final String	GENDER_BOTH = "B";

	/**
	 * Quiet code.
	 */
	private static final String	QUIET_Y = "Y";

	/**
	 * Power outlet code.
	 */
	private static final String	POWER_Y = "Y";

	/**
	 * Mixed sleeper code.
	 */
	private static final String	MIXED_Y = "Y";

	/**
	 * Indicator for low bed requirement.
	 */
	private static final String LOWBED_Y = "Y";

	/**
	 * Theatre location label.
	 */
	private static final String LOCATION_SCHOUWBURG = "Schouwburg";

	/**
	 * Small hall label.
	 */
	private static final String	SCHOUWBURG_KLEINE_ZAAL = "kleine zaal";

	/**
	 * Big room label.
	 */
	private static final String SCHOUWBURG_GROTE_ZAAL = "grote zaal";

	/**
	 * Sports center location label.
	 */
	private static final String LOCATION_SPORTCENTRUM = "Sportcentrum";

	/**
	 * Back room label.
	 */
	private static final String	SPORTCENTRUM_ACHTERSTE_ZAAL = "achterste zaal";

	/**
	 * Front room label.
	 */
	private static final String SPORTCENTRUM_VOORSTE_ZAAL = "voorste zaal";

	/**
	 * Left room label.
	 */
	private static final String	SPORTCENTRUM_LINKER_ZAAL = "linker zaal";

	/**
	 * Right room label.
	 */
	private static final String SPORTCENTRUM_RECHTER_ZAAL = "rechter zaal";

	/**
	 * Team A name.
	 */
	private static final String	TEAM_A = "Team A";

	/**
	 * Team B name.
	 */
	private static final String	TEAM_B = "Team B";

	/**
	 * Team C name.
	 */
	private static final String	TEAM_C = "Team C";

	/**
	 * Person name field label.
	 */
	private static final String	PERSON_NAME = "name";

	/**
	 * Person description field label.
	 */
	public static final String	PERSON_FULLNAME = "fullname";

	/**
	 * Used format for fullname column of output.
	 */
	public static final String	PERSON_FULLNAME_FORMAT = "%-45s";

	/**
	 * Person location requirement field label.
	 */
	private static final String	PERSON_REQ_LOCATION = "reqLocation";

	/**
	 * Person team field label.
	 */
	public static final String	PERSON_REAL_TEAM = "realTeam";

	/**
	 * Person schedule field label.
	 */
	public static final String	PERSON_SCHEDULE = "schedule";

	/**
	 * Person reservation field label.
	 */
	public static final String	PERSON_REQ_RESERVATION = "reqReservation";

	/**
	 * Output format for plan days.
	 */
	public static final String	PLAN_DAYS_FORMAT = "%-40s";

	/**
	 * Output format for a room column.
	 */
	public static final String	ROOM_FORMAT = "%-43s";

	/**
	 * Team details field label.
	 */
	public static final String	TEAM_NAME = "name";

	/**
	 * Planning statistics format.
	 */
	private static final String STATISTICS_FORMAT = "%-20s %7s %7s %4s";

	/**
	 * Names of respective data fields of an inserted Team.
	 */
	private static final String[]	TEAM_FIELDS = {
		TEAM_NAME
	};

	/**
	 * Names of respective data fields of an inserted Person.
	 */
	private static final String[]	PERSON_FIELDS = {
		PERSON_NAME,
		PERSON_FULLNAME,
		"gender",
		"power",
		"quiet",
		"lowbed",
		PERSON_SCHEDULE,
		PERSON_REQ_LOCATION,
		"mixsleeper",
		PERSON_REQ_RESERVATION 
	};

	/**
	 * Log message for the count of persons still unplanned.
	 */
	private static final String STILL_UNPLANNED_MSG = "Still unplanned: {}";

	/**
	 * Log message for the count of beds available for a selection.
	 */
	private static final String AVAILABLE_BEDS_FOR_SELECTION = "Available beds for selection: {}";

	/**
	 * Count of all females involved in sleeper planning.
	 */
	private int femalesCount;

	/**
	 * Count of all males involved in sleeper planning.
	 */
	private int malesCount;

	/**
	 * Count of all persons involved in sleeper planning.
	 */
	private int totalCount;

	/**
	 * Only used for selection internals!
	 */
	private int matchCount;

	/**
	 * Field/column names for inserting Persons.
	 *
	 * @return
	 */
	public static String[] getPersonFields() {
		return PERSON_FIELDS;
	}

	/**
	 * Field/column names for inserting Teams.
	 *
	 * @return
	 */
	public static String[] getTeamFields() {
		return TEAM_FIELDS;
	}

	/**
	 * Start the planning process.
	 */
	public void startPlanning() {
		Selection selection = new Selection();

		int planned;
		// Holds the count from the previous pass. Each pass takes planned = previous unplanned -
		// new unplanned. For example, 13 initially and 10 after apnea males gives planned = 3 for
		// that pass.
		int unplanned = getUnplannedPersonCount();
		planned = unplanned;
		LOGGER.info("Initially unplanned: {}", unplanned);

		LOGGER.info("");
		LOGGER.info("###--> Planning apnea males...###");
		selection.setPowerOutlet(true);
		selection.setGender(GENDER_MALE);
		// Counts only beds still free for this selection, so later passes see fewer beds.
		int avBedsSel = findBedCount(selection);
		LOGGER.info("Available beds for selection: {}", avBedsSel);
		int avPersonsSel = startPlanning(selection, false);
		unplanned = getUnplannedPersonCount();
		planned -= unplanned;
		LOGGER.info(STILL_UNPLANNED_MSG, unplanned);
		// Each list holds, in order: still unplanned, planned in this pass, free beds for the
		// selection, persons matched. printStatistics reads these by index, so keep the order.
		statistics.put("Apnea males", Arrays.asList(unplanned, planned, avBedsSel, avPersonsSel));

		LOGGER.info("");
		LOGGER.info("###--> Planning apnea females...###");
		// The same Selection object is reused, so the power outlet flag stays set and only the
		// gender changes.
		selection.setPowerOutlet(true);
		selection.setGender(GENDER_FEMALE);
		avBedsSel = findBedCount(selection);
		LOGGER.info(AVAILABLE_BEDS_FOR_SELECTION, avBedsSel);
		avPersonsSel = startPlanning(selection, false);
		planned = unplanned;
		unplanned = getUnplannedPersonCount();
		planned -= unplanned;
		LOGGER.info(STILL_UNPLANNED_MSG, unplanned);
		statistics.put("Apnea females", Arrays.asList(unplanned, planned, avBedsSel, avPersonsSel));

		// A fresh Selection drops the power outlet flag before the quiet passes.
		selection = new Selection();

		LOGGER.info("");
		LOGGER.info("###--> Planning male quiet-needers...###");
		selection.setQuiet(true);
		selection.setGender(GENDER_MALE);
		avBedsSel = findBedCount(selection);
		LOGGER.info(AVAILABLE_BEDS_FOR_SELECTION, avBedsSel);
		avPersonsSel = startPlanning(selection, false);
		planned = unplanned;
		unplanned = getUnplannedPersonCount();
		planned -= unplanned;
		LOGGER.info(STILL_UNPLANNED_MSG, unplanned);
		statistics.put("Male quiet", Arrays.asList(unplanned, planned, avBedsSel, avPersonsSel));

		LOGGER.info("");
		LOGGER.info("###--> Planning female quiet-needers...###");
		selection.setQuiet(true);
		selection.setGender(GENDER_FEMALE);
		avBedsSel = findBedCount(selection);
		LOGGER.info(AVAILABLE_BEDS_FOR_SELECTION, avBedsSel);
		avPersonsSel = startPlanning(selection, false);
		planned = unplanned;
		unplanned = getUnplannedPersonCount();
		planned -= unplanned;
		LOGGER.info(STILL_UNPLANNED_MSG, unplanned);
		statistics.put("Female quiet", Arrays.asList(unplanned, planned, avBedsSel, avPersonsSel));

		// A fresh Selection drops the quiet flag before the low bed passes.
		selection = new Selection();

		LOGGER.info("");
		LOGGER.info("###--> Planning male lowbed sleepers...###");
		selection.setLowBed(true);
		selection.setGender(GENDER_MALE);
		avBedsSel = findBedCount(selection);
		LOGGER.info(AVAILABLE_BEDS_FOR_SELECTION, avBedsSel);
		avPersonsSel = startPlanning(selection, false);
		planned = unplanned;
		unplanned = getUnplannedPersonCount();
		planned -= unplanned;
		LOGGER.info(STILL_UNPLANNED_MSG, unplanned);
		statistics.put("Male lowbed", Arrays.asList(unplanned, planned, avBedsSel, avPersonsSel));

		LOGGER.info("");
		LOGGER.info("###--> Planning female lowbed sleepers...###");
		selection.setLowBed(true);
		selection.setGender(GENDER_FEMALE);
		avBedsSel = findBedCount(selection);
		LOGGER.info(AVAILABLE_BEDS_FOR_SELECTION, avBedsSel);
		avPersonsSel = startPlanning(selection, false);
		planned = unplanned;
		unplanned = getUnplannedPersonCount();
		planned -= unplanned;
		LOGGER.info(STILL_UNPLANNED_MSG, unplanned);
		statistics.put("Female lowbed", Arrays.asList(unplanned, planned, avBedsSel, avPersonsSel));

		// From here on only gender filters the beds. Teams are taken largest first (sizeMatters
		// true).
		selection = new Selection();

		LOGGER.info("");
		LOGGER.info("###--> Planning all remaining females...###");
		selection.setGender(GENDER_FEMALE);
		avBedsSel = findBedCount(selection);
		LOGGER.info(AVAILABLE_BEDS_FOR_SELECTION, avBedsSel);
		avPersonsSel = startPlanning(selection, true);
		planned = unplanned;
		unplanned = getUnplannedPersonCount();
		planned -= unplanned;
		LOGGER.info(STILL_UNPLANNED_MSG, unplanned);
		statistics.put("Females", Arrays.asList(unplanned, planned, avBedsSel, avPersonsSel));

		selection = new Selection();

		LOGGER.info("");
		LOGGER.info("###--> Planning the remaining men...###");
		selection.setGender(GENDER_MALE);
		avBedsSel = findBedCount(selection);
		LOGGER.info(AVAILABLE_BEDS_FOR_SELECTION, avBedsSel);
		avPersonsSel = startPlanning(selection, true);
		planned = unplanned;
		unplanned = getUnplannedPersonCount();
		planned -= unplanned;
		LOGGER.info(STILL_UNPLANNED_MSG, unplanned);
		statistics.put("Males", Arrays.asList(unplanned, planned, avBedsSel, avPersonsSel));

		// The fallback passes run only while persons remain. They ignore teams and place persons
		// one by one.
		if (unplanned > 0) {
			LOGGER.info("");
			LOGGER.info("###--> Planning the yet unplanned, non-team, on-location planning...###");
			// Fallback passes record no bed or person counts, so these columns are 0.
			avBedsSel = 0;
			avPersonsSel = 0;
			// This pass keeps each person's requested location.
			planInLocation(false, false);
			planned = unplanned;
			unplanned = getUnplannedPersonCount();
			planned -= unplanned;
			LOGGER.info(STILL_UNPLANNED_MSG, unplanned);
			statistics.put("Any on-location", Arrays.asList(unplanned, planned, avBedsSel, avPersonsSel));
			if (unplanned > 0) {
				LOGGER.info("");
				LOGGER.info("###--> Planning the yet unplanned, non-team, ANY Location planning...###");
				avBedsSel = 0;
				// anyLocation clears the requested location on each remaining team and person
				// before matching. The change stays on those objects after planning.
				planInLocation(true, false);
				planned = unplanned;
				unplanned = getUnplannedPersonCount();
				planned -= unplanned;
				LOGGER.info(STILL_UNPLANNED_MSG, unplanned);
				statistics.put("Any any-location", Arrays.asList(unplanned, planned, avBedsSel, avPersonsSel));
			}
		}
	}

	/**
	 * Plan given selection in office.
	 *
	 * @param selection Requirements for selecting office(s).
	 * @param sizeMatters Do we want to consider team sizes for planning?
	 * @return Persons involved so far.
	 */
	private int startPlanning(Selection selection, boolean sizeMatters) {

		// Each team's matching persons are added once per call. A team's persons are counted, not
		// planned.
		int selectedPersons = 0;
			
		// Teams come either in TreeSet order or sorted by descending person count.
		List<Team> teamList =  sizeMatters ? getTeamsBySize() : new ArrayList<>(this.teams);

		// iterate over available teams
		for (Team team : teamList) {
			// The flag has three states: null means no location could be checked, false means
			// checked but not placed, true means placed.
			Boolean teamPlanned = null;
			logLocTeamStart(selection, team);
			// iterate over available locations
			boolean counted = false;
			for (Location location : this.locations) {
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("Check location: " + location.getName());
				}
				// Reset, as a location the team does not require leaves the count untouched.
				this.matchCount = 0;
				teamPlanned = checkTeaminLocation(team, location, selection, teamPlanned);
				// check how many persons match this selection to have them planned later
				selectedPersons += counted ? 0 : this.matchCount;
				counted |= this.matchCount > 0;
				logLocTeamPlanSt(teamPlanned, location);
				// Once a team is placed, the remaining locations are skipped.
				if (teamPlanned != null && teamPlanned) {
					// check next team
					break;
				}
			}
		}
		return selectedPersons;
	}

	/**
	 * Log the start of checking a team for a selection.
	 *
	 * @param selection
	 * @param team
	 */
	private void logLocTeamStart(Selection selection, Team team) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Checking team: " + team.getName() + " Sel:" + selection.toString() + " loc:"
					+ (team.getReqLocation() == null ? "*" : team.getReqLocation().getName()));
		}
	}

	/**
	 * Log the planned state of a team after checking a location.
	 *
	 * @param teamPlanned
	 * @param location
	 */
	private void logLocTeamPlanSt(Boolean teamPlanned, Location location) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Done location: " + location.getName() + " teamplanned: "
					+ Utils.booleanToStr(teamPlanned, "YES #####", "no", "n/a"));
		}
	}
		
	/**
	 * Check if team is good for this location
	 * @param team
	 * @param location
	 * @param selection
	 * @param teamIsPlanned
	 * @return 
	 */
	private Boolean checkTeaminLocation(Team team, Location location, Selection selection, Boolean teamIsPlanned) {
		Boolean teamPlanned = teamIsPlanned;
		// A team without a required location may go in any location. Otherwise the location name
		// must match, ignoring case.
		if (team.getReqLocation() == null
				|| team.getReqLocation().getName().equalsIgnoreCase(location.getName())) {
			
			Boolean isPlanned = planTeamInLocation(team, location, selection);
			if (isPlanned != null) {
				// A null result leaves the incoming state unchanged. Otherwise the results are
				// OR-ed, so true from any earlier location sticks.
				if (teamPlanned == null) {
					teamPlanned = false;
				}
				teamPlanned |= isPlanned;
			}
		}
		return teamPlanned;
	}

	/**
	 * Check if team members are suitable for this location.
	 *
	 * @param team Team to check for planning.
	 * @param location Location to check for team.
	 * @param selection Selection criteria for beds in location.
	 * @return Are all team members are planned in one room?
	 */
	private Boolean planTeamInLocation(Team team, Location location, Selection selection) {
		Boolean teamPlanned = null;
		// Reset so a team with no matching persons contributes 0 to the caller's count.
		this.matchCount = 0;
		List<Person> teamPersons = team.findPersons(selection);
		if (teamPersons.isEmpty()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("no persons match: " + selection.toString() + " "
						+ selection.getSchedule().toString());
			}
			// Returns null because no persons match, so nothing can be decided for this location.
			return teamPlanned;
		}
		this.matchCount = teamPersons.size();

		// iterate over available rooms
		for (Room room : location.getRooms()) {
			LOGGER.info("Check room: {}", room.getName());
			Boolean canInRoom = canTeamInRoom(teamPersons, room, selection);
			// A null result means the room has no beds for the selection. That room is skipped
			// without changing teamPlanned.
			if (canInRoom == null) {
				// canTeamInRoom could not be determined, check if other room is suitable
				continue;
			}
			if (canInRoom) {
				// complete team is in this room
				putTeamInRoom(teamPersons, room, selection);
				teamPlanned = true;
				LOGGER.info("Put team {} in room: {}", team.getName(), room.getName());
				// check next team
				break;
			}
			// Rolls back the trial placements made by canTeamInRoom before the next room is tried.
			removeTeamFromRoom(teamPersons, room, selection);
			teamPlanned = false;
			LOGGER.info("Can't fit team {} in room {}", team.getName(), room.getName());
			// try next room
		}

		// Returns null if every room was skipped, false if the team fit nowhere, and true if one
		// room holds it.
		return teamPlanned;
	}

	/**
	 * Remove all members of the team from the given room for the given selection criteria.
	 *
	 * @param teamPersons
	 * @param room
	 * @param selection
	 */
	private void removeTeamFromRoom(List<Person> teamPersons, Room room, Selection selection) {
		LOGGER.debug("removeTeamFromRoom: Enter");
		for (Person person : teamPersons) {

			// don't remove if they have a reservation to keep that way
			if (StringUtils.isBlank(person.getSelection().getReqReservation())) {
				// Only beds matching the selection are searched. A person on another bed in the
				// room stays on that bed, but the room reference is still cleared.
				for (Bed bed : room.findBeds(selection)) {
					if (bed.getSelection().getPlannedPersons().contains(person)) {
						Selection.removePersonFromBed(bed, person);
						person.setBed((Bed) null);
					}
				}
				person.setRoom(null);
			}

		}
		LOGGER.debug("removeTeamFromRoom: Leave");
	}

	/**
	 * Check if all team members fit in this room for the given selection criteria.
	 *
	 * @param teamPersons
	 * @param room
	 * @param selection
	 * @return True if full team can be planned within this location.
	 */
	private Boolean canTeamInRoom(List<Person> teamPersons, Room room, Selection selection) {
		// Unlike its name suggests, this is not a pure check. Each matching person is applied to a
		// bed or room as a side effect, and removeTeamFromRoom undoes this on failure.
		List<Bed> roomBeds = room.findBeds(selection);
		LOGGER.info("canTeamInRoom: sizes: team: {} room: {}", teamPersons.size(), roomBeds.size());
		// An empty room selection or an empty team returns null, meaning undecided, rather than
		// false.
		if (roomBeds.isEmpty() || teamPersons.isEmpty()) {
			// can't determine...
			return null;
		}

		StringBuilder results = new StringBuilder();
		int bedsFound = 0;
		for (Person person : teamPersons) {
			int pSched = person.getSelection().getSchedule().getStateCount();
			// Pass 0 tries only beds whose schedule count equals the person's. Pass 1 tries the
			// others. Exact fits are therefore used first, and larger or smaller gaps only as a
			// fallback.
			for (int loop = 0; loop < 2; loop++) {
				// A person already planned, for example from an earlier selection or by a
				// reservation, is skipped and does not add to bedsFound.
				if (person.isPlanned()) {
					continue;
				}
				// The bed list is reloaded on each pass because the previous pass may have changed
				// bed occupancy.
				roomBeds = room.findBeds(selection);
				int beforeBedsFound = bedsFound;
				bedsFound = canPersonInBeds(selection, roomBeds, results, bedsFound, person, pSched, loop);
				if (results.length() > 0 && LOGGER.isInfoEnabled()) {
					LOGGER.info(results.toString());
					results.setLength(0);
				}

				// continue to next person if existing one found a bed (for schedule sake of the person)
				if (beforeBedsFound != bedsFound) {
					break;
				}
			}

		}
		LOGGER.debug("canTeaminRoom: found: {} needed: {}", bedsFound, teamPersons.size());
		// Success requires one placement per team member. A member who was already planned counts
		// as needed but not found.
		if (bedsFound >= teamPersons.size()) {
			return true;
		}
		return false;
	}

	/**
	 * Search through all beds on this room to find a match for given person in given Schedule groups.
	 *
	 * @param selection
	 * @param roomBeds
	 * @param results
	 * @param initialBedsFound
	 * @param person
	 * @param pSched
	 * @param loop
	 * @return
	 */
	private int canPersonInBeds(Selection selection, List<Bed> roomBeds, StringBuilder results, int initialBedsFound, 
			Person person, int pSched, int loop) {
		int bedsFound = initialBedsFound;
		for (Bed bed : roomBeds) {
			// bSched is the number of days minus the bed's schedule state count. For example, 7
			// days and 3 states gives 4, which is compared with the person's count.
			int bSched = Days.values().length - bed.getSelection().getSchedule().getStateCount();
			// first loop only tries beds with an equal schedule count, second loop the others
			if (loop == 0 && pSched != bSched
					|| (loop != 0 && pSched == bSched)) {
				continue;
			}
			if (LOGGER.isDebugEnabled()) {
				// The debug buffer is rebuilt for each bed, so only the current attempt is logged.
				results.setLength(0);
				results.append("1 team: ").append(person.getTeam().getName());
				results.append(" ").append(loop).append("/").append(pSched).append("/").append(bSched).append(" ");
			}
			MatchResult mr = Selection.matchPersonOnBed(bed, person, selection, results);
			switch (mr) {
				case YES:
					logAndReset(results);
					Selection.applyPersonOnBed(bed, person);
					bedsFound++;
					break;
				case RESERVATION:
					logAndReset(results);
					// A RESERVATION match places the person in the bed's room instead of on this
					// bed. It still counts as one bed found.
					Selection.applyPersonOnRoom(bed.getRoom(), person);
					bedsFound++;
					break;
				default:
					// nothing
					break;
			}
			// The scan stops at the first bed that gives anything other than NO, so each person
			// gets at most one placement per call.
			if (mr != MatchResult.NO) {
				break;
			}
			logAndReset(results);
		}
		return bedsFound;
	}

	/**
	 * Log the output of a match attempt and reset the results buffer.
	 *
	 * @param results
	 * @param appends
	 */
	private void logAndReset(StringBuilder results, String... appends) {
		// appends is only read at index 0. Any further values are ignored.
		if (LOGGER.isDebugEnabled() && results.length() != 0) {
			LOGGER.debug(results.toString() + (appends.length == 0 ? "" : appends[0]));
			results.setLength(0);
		}
	}

	/**
	 * Put all members of the team in the given room for the given selection criteria.
	 *
	 * @param teamPersons
	 * @param room
	 * @param selection
	 */
	private void putTeamInRoom(List<Person> teamPersons, Room room, Selection selection) {
		// Beds are fetched once. Each person is matched against the current occupancy through
		// matchPersonOnBed.
		List<Bed> roomBeds = room.findBeds(selection);
		LOGGER.info("putTeamInRoom: sizes: team: {} room: {}",
				teamPersons.size(), roomBeds.size());
		int plannedPersons = 0;
		for (Person person : teamPersons) {

			// assign person to the first bed that matches...
			for (Bed bed : roomBeds) {
				logPersonBed("test", person, "for", bed);

				// A null results buffer is passed, so no match details are collected here.
				MatchResult mr = Selection.matchPersonOnBed(bed, person, selection, null);
				switch (mr) {
					case YES:
						logPersonBed("Put", person, "on", bed);
						// Only YES sets the person's bed. RESERVATION places the person in the
						// room through applyPersonOnRoom.
						person.setBed(bed);
						Selection.applyPersonOnBed(bed, person);
						plannedPersons++;
						break;
					case RESERVATION:
						logPersonRoom("Put", person, "in", room);
						Selection.applyPersonOnRoom(bed.getRoom(), person);
						plannedPersons++;
						break;
					default:
						// nothing
						break;
				}
				if (mr != MatchResult.NO) {
					break;
				}
			}
			// Stops once every member is placed. A person with no matching bed does not stop the
			// loop, and the other members are still tried.
			if (plannedPersons == teamPersons.size()) {
				return; // all persons are planned
			}

		}
	}

	/**
	 * Log a message to test a given person in a given bed.
	 *
	 * @param personPrefix
	 * @param person
	 * @param bedPrefix
	 * @param bed
	 */
	private void logPersonBed(String personPrefix, Person person, String bedPrefix, Bed bed) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(personPrefix + " person: " + person.getName()
					+ " " + bedPrefix + " bed: "
					+ bed.getBedFQN());
		}
	}

	/**
	 * Log message for putting a given person in a room.
	 *
	 * @param personPrefix
	 * @param person
	 * @param roomPrefix
	 * @param room
	 */
	private void logPersonRoom(String personPrefix, Person person, String roomPrefix, Room room) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(personPrefix + " person: " + person.getName()
					+ " " + roomPrefix + " room: "
					+ room.getRoomFQN());
		}
	}

	/**
	 * Place all currently unplanned, non-members of teams in the requested locations.
	 *
	 * @param anyLocation
	 * @param onlyLocation
	 * @return Count of available beds.
	 */
	private int planInLocation(boolean anyLocation, boolean onlyLocation) {
		int bedsFound = 0;
		// With onlyLocation true, persons with a requested location are taken (planned or not).
		// Otherwise all unplanned persons are taken.
		List<Person> persons = onlyLocation ? getPersonsWithLocation() : getPersons(false);
		// The bed list is built once. Beds filled during the loop stay in it, and matchPersonOnBed
		// decides whether they can still be used.
		List<Bed> beds = onlyLocation ? findBeds(false) : findBeds(new Selection(), false);
		StringBuilder results = new StringBuilder();
		LOGGER.info("Remaining persons: {} available beds: {}", persons.size(), beds.size());
		for (Person person : persons) {

			if (anyLocation) {
				// This clears the location on the person's whole team, not just on the person.
				// Other members of that team are affected too.
				person.getTeam().setReqLocation(null);
				person.getSelection().setReqLocation("");
			}
			bedsFound = planPersonInLoc(anyLocation, bedsFound, beds, results, person);
			if (LOGGER.isInfoEnabled() && results.length() != 0) {
				LOGGER.info(results.toString());
			}
		}
		LOGGER.info("Matches made: {}", bedsFound);
		return beds.size();
	}

	/**
	 * Search through all beds of location to find match for a give person.
	 *
	 * @param anyLocation
	 * @param initialbedsFound
	 * @param beds
	 * @param results
	 * @param person
	 * @return
	 */
	private int planPersonInLoc(boolean anyLocation, int initialbedsFound, List<Bed> beds, StringBuilder results, Person person) {
		int bedsFound = initialbedsFound;
		for (Bed bed : beds) {

			if (LOGGER.isDebugEnabled()) {
				results.setLength(0);
				results.append(anyLocation ? "3" : "2").append(" team: ").append(person.getTeam().getName()).append(" ");
			}
			// An empty Selection is passed so no pass-specific flag limits the match. Only the
			// person and bed attributes decide.
			MatchResult mr = Selection.matchPersonOnBed(bed, person, new Selection(), results);
			switch (mr) {
				case YES:
					person.setBed(bed);
					Selection.applyPersonOnBed(bed, person);
					bedsFound++;
					logAndReset(results, " person: " + person.getName());
					break;
				case RESERVATION:
					logAndReset(results, " person: " + person.getName());
					Selection.applyPersonOnRoom(bed.getRoom(), person);
					bedsFound++;
					break;
				default:
					// nothing
					break;
			}
			if (mr != MatchResult.NO) {
				break;
			}
		}
		return bedsFound;
	}

	/**
	 * Get a specific bed, based on fully qualified name. <br>
	 * The FQN is defined as: [location][.room][.bed] where each element in brackets is optionally to form a fully or
	 * partially qualified name.
	 *
	 * @param bedName
	 * @return bed if found (only returns first occurrence!), null otherwise.
	 */
	public Bed findBed(String bedName) {
		if (bedName == null || bedName.isEmpty()) {
			return null;
		}

		String findLocation = "";
		String findRoom = "";
		String findBed = "*";

		// The name is split on dots. For example, "Sportcentrum.linker zaal.651" gives location,
		// room and bed. "Sportcentrum" alone gives location only, and the bed stays "*".
		String[] path = bedName.split("\\.");
		if (path.length >= 1) {
			findLocation = path[0];
		}
		if (path.length >= 2) {
			findRoom = path[1];
		}
		if (path.length >= 3) {
			findBed = path[2];
		}
		// A purely numeric name such as "651" is taken as a bed name and searched for in every
		// location.
		if ("*".equals(findBed) && StringUtils.isNumeric(bedName)) {
			findBed = bedName;
		}

		// contains relies on the TreeSet ordering of Location, not on equals. Any other first part
		// falls through to the search across all locations.
		if (!findLocation.isEmpty() && this.locations.contains(new Location(findLocation))) {
			return findBedInLocation(findLocation, findRoom, findBed);
		}

		for (Location location : this.locations) {
			// Passing null for the room searches all rooms. The first matching bed in location
			// order wins.
			Bed bed = location.findBed(findBed, null);
			if (bed != null) {
				return bed;
			}
		}
		return null;
	}

	/**
	 * List all available beds, based on optional status.
	 *
	 * @param planned A planned state indirector.
	 * @return List of beds.
	 */
	public List<Bed> findBeds(boolean... planned) {
		// For all beds of Room add all
		List<Bed> beds = new ArrayList<>();
		for (Location location : this.locations) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("finding all beds for location: " + location.getName() + " initial: " + beds.size());
			}
			for (Room room : location.getRooms()) {
				LOGGER.debug("Room {} has {} beds", room.getName(), room.getBedCount());
				// With no argument, all beds are returned. Otherwise the flag is passed to
				// room.getBeds to filter on planned state.
				beds.addAll(planned.length == 0 ? room.getBeds() : room.getBeds(planned));
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("found beds so far for location: " + beds.size());
			}
		}
		return beds;
	}

	/**
	 * List and count all available beds, based on selection and status.
	 *
	 * @param selection
	 * @return Count of available beds.
	 * @see #findBeds(com.fenmevio.ath.bedplanner.models.Selection, boolean)
	 */
	public int findBedCount(Selection selection) {
		// Always passes false for availability. This value is logged and stored as the "Beds"
		// statistic.
		return findBeds(selection, false).size();
	}

	/**
	 * List all available beds, based on selection and status.
	 *
	 * @param selection
	 * @param availability
	 * @return List of beds.
	 */
	public List<Bed> findBeds(Selection selection, boolean availability) {
		List<Bed> beds = new ArrayList<>();
		for (Location location : this.locations) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("finding selection of beds for location: " + location.getName() + " initial: " + beds.size());
			}
			for (Room room : location.getRooms()) {
				LOGGER.debug("Room {} has {} beds", room.getName(), room.getBedCount());
				// The null argument is passed through to room.findBeds as shown.
				beds.addAll(room.findBeds(selection, null, availability));
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("found selected beds so far for location: " + beds.size());
			}
		}

		return beds;
	}

	/**
	 * Get a specific bed, based on FQN parts.
	 *
	 * @param findLocation
	 * @param findRoom
	 * @param findBed
	 * @return Specific bed within location as requested, if exists, null otherwise.
	 */
	private Bed findBedInLocation(String findLocation, String findRoom, String findBed) {
		for (Location location : this.locations) {
			if (location.getName().equalsIgnoreCase(findLocation)) {
				return location.findBed(findBed, findRoom);
			}
		}
		return null;
	}

	/**
	 * Check an existing location and add to organization as needed.
	 *
	 * @param bedName
	 * @return An existing or added location.
	 */
	public Location getLocation(String bedName) {
		if (bedName == null || bedName.isEmpty()) {
			return null;
		}

		// A probe object is built to use the set's ordering. If a location with that name exists,
		// the stored instance is returned and the probe is discarded.
		Location newLocation = new Location(bedName);
		newLocation.setBedPlanner(this);
		// The second loop finds the actual stored instance, because a TreeSet has no get method.
		if (this.locations.contains(newLocation)) {
			for (Location location : this.locations) {
				if (location.equals(newLocation)) {
					return location;
				}
			}
		}
		this.locations.add(newLocation);
		return newLocation;
	}

	public Bed addBed(String locationName, String roomName, String roomGenderStr, String roomPowerStr, String roomQuietStr,
			String bedName, String bedPower, String roomReservation) {

		// reservation
		if (!StringUtils.isBlank(roomReservation)
				&& !this.reservations.contains(roomReservation.trim().toLowerCase())) {
			this.reservations.add(roomReservation.trim().toLowerCase());
		}

		// lookup location
		Location location = getLocation(locationName);
		if (location != null) {
			Room room = location.getRoom(roomName, roomGenderStr, roomPowerStr, roomQuietStr, roomReservation);
			if (room != null) {
				// lookup bed
				return room.getBed(bedName, bedPower);
			}
		}
		return null;
	}

	/**
	 * Get a list of all beds available planning this sleeper planning.
	 *
	 * @return List of beds.
	 */
	public List<Bed> getBeds() {
		List<Bed> allBeds = new ArrayList<>();

		for (Location location : this.locations) {

			allBeds.addAll(location.getBeds());

		}
		return allBeds;
	}

	/**
	 * Try/add team with given team details to this organization.
	 *
	 * @param teamName
	 * @return An existing or new team added to this organization.
	 */
	public Team getTeam(Map<String, String> teamName) {
		if (teamName == null || teamName.isEmpty()) {
			return null;
		}

		// A team is identified only by the TEAM_NAME value. Other keys in the map are ignored.
		Team newTeam = new Team(teamName.get(TEAM_NAME));
		newTeam.setBedPlanner(this);
		if (this.teams.contains(newTeam)) {
			for (Team team : this.teams) {
				if (team.equals(newTeam)) {
					return team;
				}
			}
		}
		this.teams.add(newTeam);
		return newTeam;
	}

	/**
	 * Add person to this organization.
	 *
	 * @param teamData
	 * @param personData
	 * @return The inserted person for further data manipulation.
	 */
	public Person addPerson(Map<String, String> teamData, Map<String, String> personData) {
		if (teamData == null || teamData.isEmpty() || personData == null || personData.isEmpty()) {
			throw new InvalidParameterException();
		}

		LOGGER.debug("Adding" + " person: " + personData);

		// Validate schedule contents
		String schedStr = personData.get(PERSON_SCHEDULE);
		// scheduleCount is the number of "yes" days in the schedule string. Persons with 0 are
		// skipped unless non-sleepers are included.
		int scheduleCount = Utils.countYesInStr(schedStr);
		if (scheduleCount == 0 && !Settings.isIncludeNonSleeper()) {
			// we have no schedule, so no place to sleep regardless
			LOGGER.warn("Skipping person {} without a schedule", personData.get(PERSON_NAME));
			return null;
		}

		// This may rewrite both personData and teamData. It must run before getTeam so that a
		// single-night person is filed under the renamed team.
		String reqBed = checkPersonSchedule(personData, teamData, scheduleCount, schedStr);

		Team team = getTeam(teamData);

		Team realTeam = null;
		// Only present if checkPersonSchedule stored it or the input supplied it. Otherwise
		// realTeam stays null.
		if (personData.containsKey(PERSON_REAL_TEAM)) {
			Map<String, String> realTeamData = new HashMap<>();
			realTeamData.put(TEAM_NAME, personData.get(PERSON_REAL_TEAM));
			realTeam = getTeam(realTeamData);
		}

		// An unknown reservation is nulled, so the person is planned normally. Reservations must
		// therefore be loaded through addBed before persons are added.
		if (personData.containsKey(PERSON_REQ_RESERVATION)
				&& personData.get(PERSON_REQ_RESERVATION) != null
				&& !this.reservations.contains(personData.get(PERSON_REQ_RESERVATION).trim().toLowerCase())) {
			personData.put(PERSON_REQ_RESERVATION, null);
		}
		if (team != null) {
			Person person = team.getPerson(personData, reqBed);
			person.setRealTeam(realTeam);
			// Persons of other genders count only toward totalCount.
			this.femalesCount += person.getGender() == Gender.FEMALE ? 1 : 0;
			this.malesCount += person.getGender() == Gender.MALE ? 1 : 0;
			this.totalCount++;
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Added: " + person.toString());
			}
			return person;
		}
		return null;
	}

	/**
	 * Analyze and verify what the user requested.<br>
	 * Alter person request as needed.
	 *
	 * @param personData
	 * @param teamData
	 * @param scheduleCount
	 * @param scheduleStr
	 * @return Requested location if persons requested location is a bed, null otherwise.
	 */
	private String checkPersonSchedule(Map<String, String> personData,
			Map<String, String> teamData, int scheduleCount, String scheduleStr) {
		String reqBed = null;
		// The first call fixes the result. Beds and locations must be added before the first
		// person, or the setting is cleared for good.
		String singleNightLocation = validateSingleNightLocation();
		// set the location as the requested location for this person
		// only if there is no reservation
		// only when we don't name a definite bed, but only a location
		if (!singleNightLocation.isEmpty() && scheduleCount == 1
				&& StringUtils.isBlank(personData.get(PERSON_REQ_RESERVATION))
				&& !StringUtils.isNumeric(personData.get(PERSON_REQ_LOCATION))) {
			if (LOGGER.isWarnEnabled()) {
				LOGGER.warn("Placing person " + personData.get(PERSON_NAME)
						+ " in singleNightLocation " + singleNightLocation);
			}
			personData.put(PERSON_REQ_LOCATION, singleNightLocation);
			// add planning day to name/"team", then remove from further planning
			String zzzTeam = Integer.toString(Utils.firstYesInStr(scheduleStr) + 1) + " "
					+ StringUtils.capitalize(Days.values()[Utils.firstYesInStr(scheduleStr)].name().toLowerCase()).substring(0, 3);
			// keep original team name for final report
			personData.put(PERSON_REAL_TEAM, teamData.get(TEAM_NAME));
			// The "ZZZ " prefix gives every single-night person their own team that sorts after
			// ordinary names. The first team is kept in realTeam.
			teamData.put(TEAM_NAME, "ZZZ " + zzzTeam + " " + personData.get(PERSON_NAME));
		} else {
			String bedStr = personData.get(PERSON_REQ_LOCATION);
			if (bedStr != null) {
				reqBed = parseRequestedBed(personData, bedStr);
			}
		}
		return reqBed;
	}

	/**
	 * Parse the requested bed based on given notation as requested from user.
	 *
	 * @param personData
	 * @param bedStr
	 * @return Reduced bed string as requested, based on notation.
	 */
	private static String parseRequestedBed(Map<String, String> personData, String bedStr) {
		// we can have a bed requested for person
		// let's parse that on the empty location, room fields
		String[] path = bedStr.split("\\.");
		String reqBed = null;
		// Normal notation is location.room.bed. Reverse notation is bed.room.location. In both,
		// the room part (index 1) is not used here.
		if (Settings.isBedsFqnNotationReverse()) {
			// bed first, location last
			if (path.length >= 1) {
				reqBed = path[0];
			}
			if (path.length >= 3) {
				personData.put(PERSON_REQ_LOCATION, path[2]);
			}
		} else {
			// location first, bed last
			if (path.length >= 1) {
				// In normal notation the first part always overwrites the requested location, even
				// when it is a bare bed number.
				personData.put(PERSON_REQ_LOCATION, path[0]);
			}
			if (path.length >= 3) {
				reqBed = path[2];
			}
		}
		// A bare numeric value such as "651" is taken as the bed when no three-part path gave one.
		if (reqBed == null && StringUtils.isNumeric(bedStr)) {
			reqBed = bedStr;
		}
		return reqBed;
	}

	/**
	 * Validate the existence of the name of the location which is used for single night planning.<br>
	 * Clears the location name if no such location exists.
	 *
	 * @return Validated location name, empty String otherwise.
	 */
	private String validateSingleNightLocation() {
		String singleNightLocation = Settings.getSingleNightLocation();
		// The check runs only once per planner. A later change to locations or settings is not
		// rechecked.
		if (!validatedSingleNightLocation && !singleNightLocation.isEmpty()) {
			boolean oke = false;
			// first validate this SingleNightLocationString against locations for this planner
			for (Location location : this.locations) {
				oke |= location.getName().equalsIgnoreCase(singleNightLocation);
			}
			if (!oke) {
				singleNightLocation = "";
				// An unknown name is cleared in the shared Settings too, so other callers also see
				// it as empty.
				Settings.setSingleNightLocation(singleNightLocation);
			}
			this.validatedSingleNightLocation = true;
		}
		return singleNightLocation;
	}

	/**
	 * Get all persons, optionally filtered on planned state.
	 *
	 * @param planned Planned state indirector to use for person selection.
	 * @return List of persons available.
	 */
	public List<Person> getPersons(boolean... planned) {
		List<Person> allPersons = new ArrayList<>();

		for (Team team : this.teams) {
			allPersons.addAll(team.getPersons(planned));
		}
		return allPersons;
	}

	/**
	 * Get all persons with a reservation.
	 *
	 * @param reservation Requested reservation to locate in persons.
	 * @return List of persons available.
	 */
	public List<Person> getPersons(String reservation) {
		List<Person> allPersons = new ArrayList<>();

		for (Team team : this.teams) {
			allPersons.addAll(team.findPersons(reservation));
		}
		return allPersons;
	}

	/**
	 * Get all persons that have a requested location.
	 *
	 * @return List of persons available.
	 */
	public List<Person> getPersonsWithLocation() {
		List<Person> allPersons = new ArrayList<>();

		for (Team team : this.teams) {
			for (Person person : team.getPersons()) {
				if (person.getSelection().getReqLocation() != null
						&& !person.getSelection().getReqLocation().isEmpty()
						&& person.getSelection().getSchedule().getStateCount() > 1) {
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info("Requested location for " + person.getSelection().getReqLocation() + " person: " + person.toString());
					}
					allPersons.add(person);
				}
			}
		}
		return allPersons;
	}

	/**
	 * Get current count of unplanned persons.
	 *
	 * @return Amount of persons still to be planned.
	 */
	public int getUnplannedPersonCount() {
		int count = 0;

		List<Person> persons = getPersons();
		for (Person person : persons) {
			if (!person.isPlanned()) {
				count++;
			}
		}
		return count;
	}

	public SortedSet<Location> getLocations() {
		return this.locations;
	}

	public void setLocations(SortedSet<Location> locations) {
		this.locations = locations;
	}

	public List<String> getReservations() {
		return this.reservations;
	}

	public SortedSet<Team> getTeams() {
		return this.teams;
	}

	public List<Team> getTeamsBySize() {
		List<Team> sortedTeams = new ArrayList<>();
		sortedTeams.addAll(getTeams());
		
		// Sorts by person count, largest first. List.sort is stable, so teams of equal size keep
		// their TreeSet order.
		Comparator<Team>  sortBySize = (Team l, Team r) -> {
			if (l.getPersons().size() == r.getPersons().size()) {
				return 0;
			}
			if (l.getPersons().size() > r.getPersons().size()) {
				return -1;
			}
			return 1;
		};
		
		sortedTeams.sort(sortBySize);
		return sortedTeams;
	}

	public void setTeams(SortedSet<Team> teams) {
		this.teams = teams;
	}

	private static List<String[]> getTestBeds() {
		List<String[]> data = new ArrayList<>();
		String[] line;

		// locationName roomName, roomGenderStr, roomPowerStr, roomQuietStr, bedName, bedPower, roomReservation 
		// Big room
		line = new String[]{LOCATION_SCHOUWBURG, SCHOUWBURG_GROTE_ZAAL, "", "", "", "1", null, null};
		data.add(line);
		line = new String[]{LOCATION_SCHOUWBURG, SCHOUWBURG_GROTE_ZAAL, "", "", "", "2", null, null};
		data.add(line);
		line = new String[]{LOCATION_SCHOUWBURG, SCHOUWBURG_GROTE_ZAAL, "", "", "", "3", null, null};
		data.add(line);
		line = new String[]{LOCATION_SCHOUWBURG, SCHOUWBURG_GROTE_ZAAL, "", "", "", "4", null, null};
		data.add(line);
		line = new String[]{LOCATION_SCHOUWBURG, SCHOUWBURG_GROTE_ZAAL, "", "", "", "5", null, null};
		data.add(line);
		line = new String[]{LOCATION_SCHOUWBURG, SCHOUWBURG_GROTE_ZAAL, "", "", "", "6", null, null};
		data.add(line);
		line = new String[]{LOCATION_SCHOUWBURG, SCHOUWBURG_GROTE_ZAAL, "", "", "", "7", null, null};
		data.add(line);
		line = new String[]{LOCATION_SCHOUWBURG, SCHOUWBURG_GROTE_ZAAL, "", "", "", "8", null, null};
		data.add(line);
		// Female
		line = new String[]{LOCATION_SCHOUWBURG, SCHOUWBURG_KLEINE_ZAAL, GENDER_FEMALE, "", QUIET_Y, "51", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SCHOUWBURG, SCHOUWBURG_KLEINE_ZAAL, GENDER_FEMALE, "", QUIET_Y, "52", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SCHOUWBURG, SCHOUWBURG_KLEINE_ZAAL, GENDER_FEMALE, "", QUIET_Y, "53", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SCHOUWBURG, SCHOUWBURG_KLEINE_ZAAL, GENDER_FEMALE, "", QUIET_Y, "54", POWER_Y, null};
		data.add(line);

		// Front
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_VOORSTE_ZAAL, "", "", "", "501", "N", null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_VOORSTE_ZAAL, "", "", "", "502", "N", null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_VOORSTE_ZAAL, "", "", "", "503", "N", null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_VOORSTE_ZAAL, "", "", "", "504", POWER_Y, null};
		data.add(line);
		// Both male and female
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_LINKER_ZAAL, GENDER_BOTH, "", QUIET_Y, "651", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_LINKER_ZAAL, GENDER_BOTH, "", QUIET_Y, "652", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_LINKER_ZAAL, GENDER_BOTH, "", QUIET_Y, "653", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_LINKER_ZAAL, GENDER_BOTH, "", QUIET_Y, "654", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_LINKER_ZAAL, GENDER_BOTH, "", QUIET_Y, "655", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_LINKER_ZAAL, GENDER_BOTH, "", QUIET_Y, "656", POWER_Y, null};
		data.add(line);
		// Female right
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_RECHTER_ZAAL, GENDER_FEMALE, "", "", "701", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_RECHTER_ZAAL, GENDER_FEMALE, "", "", "702", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_RECHTER_ZAAL, GENDER_FEMALE, "", "", "703", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_RECHTER_ZAAL, GENDER_FEMALE, "", "", "704", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_RECHTER_ZAAL, GENDER_FEMALE, "", "", "705", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_RECHTER_ZAAL, GENDER_FEMALE, "", "", "706", POWER_Y, null};
		data.add(line);
		// Back room
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_ACHTERSTE_ZAAL, "", POWER_Y, QUIET_Y, "511", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_ACHTERSTE_ZAAL, "", "", QUIET_Y, "512", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_ACHTERSTE_ZAAL, "", POWER_Y, QUIET_Y, "513", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_ACHTERSTE_ZAAL, "", "", QUIET_Y, "514", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_ACHTERSTE_ZAAL, "", POWER_Y, QUIET_Y, "515", POWER_Y, null};
		data.add(line);
		line = new String[]{LOCATION_SPORTCENTRUM, SPORTCENTRUM_ACHTERSTE_ZAAL, "", "", QUIET_Y, "516", POWER_Y, null};
		data.add(line);

		return data;
	}

	private static List<String[]> getTestPersons() {
		List<String[]> data = new ArrayList<>();
		String[] line;

		// teamName, name, fullname, gender, power, quiet, lowbed, schedule, reqLocation, mixsleeper, reqReservation
		line = new String[]{TEAM_A, "1200", "Art Abrahams", GENDER_MALE, POWER_Y, "", LOWBED_Y, PlanDays.DAYS_MO2FR.getSleepDays(), null, null, null};
		data.add(line);
		line = new String[]{TEAM_A, "1201", "Bob Baker", GENDER_MALE, "", "", "", PlanDays.DAYS_MO2FR.getSleepDays(), null, MIXED_Y, null};
		data.add(line);
		line = new String[]{TEAM_A, "1202", "Charly Cazu", GENDER_MALE, "", QUIET_Y, "", PlanDays.DAYS_SA2FR.getSleepDays(), null, null, null};
		data.add(line);
		line = new String[]{TEAM_A, "1203", "Dana Dwyer", GENDER_FEMALE, "", QUIET_Y, LOWBED_Y, PlanDays.DAYS_SA2FR.getSleepDays(), null, MIXED_Y, null};
		data.add(line);
		line = new String[]{TEAM_A, "1204", "Edy Elias", GENDER_FEMALE, "", "", "", PlanDays.DAYS_ONLY_MO.getSleepDays(), null, MIXED_Y, null};
		data.add(line);
		line = new String[]{TEAM_A, "1205", "Lidia Lind", GENDER_FEMALE, "", "", "", PlanDays.DAYS_ONLY_WE.getSleepDays(), null, null, null};
		data.add(line);
		line = new String[]{TEAM_A, "1206", "Mindy Mode", GENDER_FEMALE, "", "", "", PlanDays.DAYS_ONLY_TU.getSleepDays(), null, null, null};
		data.add(line);
		line = new String[]{TEAM_B, "1210", "Francesca Franks", GENDER_FEMALE, "", QUIET_Y, "", PlanDays.DAYS_MO2FR.getSleepDays(), null, MIXED_Y, null};
		data.add(line);
		line = new String[]{TEAM_B, "1211", "Gaby Gotz", GENDER_FEMALE, "", "", LOWBED_Y, PlanDays.DAYS_TU2TH.getSleepDays(), null, MIXED_Y, null};
		data.add(line);
		line = new String[]{TEAM_C, "1220", "Hank Herman", GENDER_MALE, POWER_Y, QUIET_Y, "", PlanDays.DAYS_MO2FR.getSleepDays(), LOCATION_SPORTCENTRUM, MIXED_Y, null};
		data.add(line);
		line = new String[]{TEAM_C, "1221", "Isaac Imogen", GENDER_MALE, "", QUIET_Y, "", PlanDays.DAYS_SA2FR.getSleepDays(), null, MIXED_Y, null};
		data.add(line);
		line = new String[]{TEAM_C, "1222", "Jack Jones", GENDER_MALE, "", QUIET_Y, "", PlanDays.DAYS_SA2LA.getSleepDays(), null, MIXED_Y, null};
		data.add(line);
		line = new String[]{TEAM_C, "1223", "Karl Kendrick", GENDER_MALE, "", QUIET_Y, "", PlanDays.DAYS_SA2LA.getSleepDays(), null, MIXED_Y, null};
		data.add(line);

		return data;
	}

	public int getFemalesCount() {
		return this.femalesCount;
	}

	public void setFemalesCount(int femalesCount) {
		this.femalesCount = femalesCount;
	}

	public int getMalesCount() {
		return this.malesCount;
	}

	public void setMalesCount(int malesCount) {
		this.malesCount = malesCount;
	}

	public int getTotalCount() {
		return this.totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Convert a CSV line input to team fields.
	 *
	 * @param line
	 * @return Default team fields as supplied from source file.
	 */
	public static Map<String, String> toTeamMap(String[] line) {
		// A capacity of length + 1 with load factor 1.0 holds every field without rehashing.
		Map<String, String> teamFlds = new HashMap<>(TEAM_FIELDS.length + 1, 1.0f);
		// Column 0 of the line is the team name. Extra columns are ignored, and a short line
		// yields fewer keys.
		for (int t = 0; t < TEAM_FIELDS.length && t < line.length; t++) {
			teamFlds.put(TEAM_FIELDS[t], line[t]);
		}
		return teamFlds;
	}

	/**
	 * Convert a CSV line input to person fields.
	 *
	 * @param line
	 * @return Default person fields as supplied from source file.
	 */
	public static Map<String, String> toPersonMap(String[] line) {
		Map<String, String> personFlds = new HashMap<>(PERSON_FIELDS.length + 1, 1.0f);
		// p starts at 0, which assumes one team field. Each person field p is read from column p +
		// 1, for example PERSON_NAME from line[1]. A short line yields fewer keys.
		for (int p = TEAM_FIELDS.length - 1; p < PERSON_FIELDS.length && p + TEAM_FIELDS.length < line.length; p++) {
			personFlds.put(PERSON_FIELDS[p], line[p + TEAM_FIELDS.length]);
		}
		return personFlds;
	}

	private static void printAvailableBeds(BedPlanner bedPlanner, String sep) {
		// "#" marks the separators. Titles replace the padding spaces with "-" first and only then
		// turn "#" into spaces, so the separators survive as spaces.
		String bedFormat = "%-20s" + sep + "%-20s" + sep + "%5s" + sep + "%-3s" + sep + "%-3s" + sep + "%-3s" + sep + "%-3s" + sep + "%s";
		LOGGER.info("----- Start All available beds -----");
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(String.format(bedFormat, "location", "room", "bed", "pwr", "low", "qt", "gen", "fqn").replaceAll(" ", "-").replaceAll("#", " "));
		}
		for (Bed bed : bedPlanner.getBeds()) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info(String.format(bedFormat,
						bed.getRoom().getLocation().getName(),
						bed.getRoom().getName(),
						bed.getName(),
						Utils.booleanToStr(bed.getPowerOutlet()),
						Utils.booleanToStrYN(bed.isLowBed()),
						Utils.booleanToStr(bed.getSelection().getQuiet()),
						bed.getGender().getShortName(),
						bed.getBedFQN()).replaceAll("#", " "));
			}
		}
		LOGGER.info("----- End All available beds -----");
	}

	private static void printPlannedPersons(BedPlanner bedPlanner, String sep,
			String mixedFormat, String planFormat, String personFormat, String personBedTitle) {
		List<Person> plannedPersons = bedPlanner.getPersons(true);
		LOGGER.info("+++++ Start Planned Persons: +++++");
		LOGGER.info(personBedTitle);

		for (Person person : plannedPersons) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info(person.toString(personFormat).replaceAll("#", " ") + sep.replaceAll("#", " ")
						+ String.format(planFormat, Utils.booleanToStr(person.getPlanned(), "NO"), person.getSelection().getScheduleForPerson(person), person.getSleepLocation()).replaceAll("#", " "));
			}
		}
		LOGGER.info("+++++ End Planned Persons: +++++");
		// Positional indexes reorder Person.toString arguments for the team report. Argument 7
		// comes first as the team, and argument 8 is used for the full name column.
		String teamFormat = "%7$-25s" + sep + PERSON_FULLNAME_FORMAT.replace("%-", "%8$-") + sep + "%3$-3s" + sep + "%4$-3s" + sep + "%5$-3s" + sep + "%6$-3s" + sep + mixedFormat;
		String teamTitleFormat = "%-25s" + sep + PERSON_FULLNAME_FORMAT + sep + "%-3s" + sep + "%-3s" + sep + "%-3s" + sep + "%-3s" + sep + mixedFormat;
		LOGGER.info("+++++ Start Planned Teams: +++++");
		personBedTitle = String.format(teamTitleFormat, "Team", PERSON_FULLNAME, "gen", "pwr", "low", "qt", "", "", "mix").replaceAll(" ", "-").replaceAll("#", " ")
				+ sep.replaceAll("#", " ") + String.format(planFormat, "planned", "sleepDays", "room").replaceAll(" ", "-").replaceAll("#", " ");
		LOGGER.info(personBedTitle);

		for (Person person : plannedPersons) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info(person.toString(teamFormat).replaceAll("#", " ") + sep.replaceAll("#", " ")
						+ String.format(planFormat, Utils.booleanToStr(person.getPlanned(), "NO"), person.getSelection().getScheduleForPerson(person), person.getSleepLocation()).replaceAll("#", " "));
			}
		}
		LOGGER.info("+++++ End Planned Teams: +++++");
	}

	/**
	 * Show the state of each bed on beds list given.
	 *
	 * @param plannedBeds
	 * @param isPlanned
	 * @param bedPlanningFormat
	 * @param bedPlanningTitle
	 * @param personEmptyValue
	 * @param onlyUnplanned
	 * @see BedPlanner#findBeds(boolean)
	 */
	public static void showBedsState(List<Bed> plannedBeds, Boolean isPlanned,
			String bedPlanningFormat, String bedPlanningTitle, String personEmptyValue, boolean onlyUnplanned) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(bedPlanningTitle);
			for (Bed bed : plannedBeds) {
				if (testBedPlanState(isPlanned, onlyUnplanned, bed)) {
					// Free beds in reserved rooms are left out of the list.
					if (StringUtils.isBlank(bed.getRoom().getReservation())) {
						LOGGER.info(String.format(bedPlanningFormat,
								bed.getBedFQN(),
								bed.getGender().getShortName(),
								Utils.booleanToStrYN(bed.isPowerOutlet()),
								Utils.booleanToStrYN(bed.isLowBed()),
								Utils.booleanToStrYN(bed.isQuiet()),
								personEmptyValue,
								bed.getSelection().getScheduleInUse().replaceAll("-", "_")
						).replaceAll("#", " "));
					}
					// When empty, there is nothing planned at all
				} else {
					for (Person p : bed.getSelection().getPlannedPersons()) {
						LOGGER.info(String.format(bedPlanningFormat,
								bed.getBedFQN(),
								bed.getGender().getShortName(),
								Utils.booleanToStrYN(bed.isPowerOutlet()),
								Utils.booleanToStrYN(bed.isLowBed()),
								Utils.booleanToStrYN(bed.isQuiet()),
								p.getPersonFQN(),
								bed.getSelection().getScheduleForPerson(p, true)
						).replaceAll("#", " "));
					}
				}
			}
		}
	}

	/**
	 * Filter the bed on its status: planned/available.
	 *
	 * @param isPlanned
	 * @param onlyUnplanned
	 * @param bed
	 * @return True for bed that matches given criteria, false otherwise.
	 */
	private static boolean testBedPlanState(Boolean isPlanned, boolean onlyUnplanned, Bed bed) {
		// A bed is listed as free only when isPlanned is not true and either onlyUnplanned is set
		// or the bed has no planned persons. Otherwise it is listed once per planned person.
		return !(isPlanned != null && isPlanned)
				&& (onlyUnplanned || bed.getSelection().getPlannedPersons().isEmpty());
	}

	public static void sortedTeamsBySize(BedPlanner bedPlanner) {
		if (!LOGGER.isInfoEnabled()) {
			return;
		}
		
		LOGGER.info("Teams sorted by size descending");
		
		for (Team team : bedPlanner.getTeamsBySize()) {
			LOGGER.info("Team: {} size: {}", team.getName(), team.getPersons().size());
		}
		
	}
	
	/**
	 * Test driver of the planner.
	 *
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {

		BedPlanner bedPlanner = new BedPlanner();
		// Get list of beds
		List<String[]> testBeds = BedPlanner.getTestBeds();
		for (String[] line : testBeds) {
			// locationName roomName, roomGenderStr, roomPowerStr, roomQuietStr, bedName, bedPower, roomReservation 
			bedPlanner.addBed(line[0], line[1], line[2], line[3], line[4], line[5], line[6], line[7]);
		}

		String sep = "#";
		// Print all beds
		printAvailableBeds(bedPlanner, sep);

		// Get list of persons
		List<String[]> testPersons = BedPlanner.getTestPersons();
		for (String[] line : testPersons) {
			Map<String, String> teamMap = BedPlanner.toTeamMap(line);
			Map<String, String> personMap = BedPlanner.toPersonMap(line);
			bedPlanner.addPerson(teamMap, personMap);
		}

		// Start assigning beds to persons
		bedPlanner.startPlanning();
		String mixedFormat = "%9$-3s";
		String planFormat = "%-7s" + sep + "%-45s" + sep + "%-40s";
		String personFormat = "%-5s" + sep + PERSON_FULLNAME_FORMAT + sep + "%-3s" + sep + "%-3s" + sep + "%-3s" + sep + "%-3s" + sep + mixedFormat;
		String personBedTitle = String.format(personFormat, "name", PERSON_FULLNAME, "gen", "pwr", "low", "qt", "", "", "mix").replaceAll(" ", "-").replaceAll("#", " ")
				+ sep.replaceAll("#", " ") + String.format(planFormat, "planned", "sleepDays", "room").replaceAll(" ", "-").replaceAll("#", " ");

		// Print planned persons
		printPlannedPersons(bedPlanner, sep, mixedFormat, planFormat, personFormat, personBedTitle);

		// Print unplanned persons
		printUnplannedPersons(bedPlanner, sep, planFormat, personFormat, personBedTitle);

		// Print planned beds
		int personNameLength = 40;
		String bedPlanningFormat
				= "%-45s" + sep
				+ "%1s" + sep // gen
				+ "%1s" + sep // pwr 
				+ "%1s" + sep // low
				+ "%1s" + sep // qt
				+ "%-" + personNameLength + "s" + sep // name
				+ ROOM_FORMAT; // schedule
		// The underscore run has the same width as the name column, so empty beds line up.
		String personEmptyValue = StringUtils.repeat("_", personNameLength);
		String bedPlanningTitle = String.format(bedPlanningFormat, "bed", "g", "p", "l", "q", "person", "schedule").replaceAll(" ", "-").replaceAll("#", " ");

		// Print planned beds
		LOGGER.info("+++++ Start Planned Beds: +++++");
		Boolean bedPlannedState = true;
		// Lists planned beds and shows each person placed on them.
		BedPlanner.showBedsState(bedPlanner.findBeds(bedPlannedState.booleanValue()), bedPlannedState, bedPlanningFormat, bedPlanningTitle, personEmptyValue, false);
		LOGGER.info("+++++ End Planned Beds: +++++");

		// Print non-planned beds
		LOGGER.info("----- Start Available Beds: -----");
		bedPlannedState = false;
		// Lists beds available for an empty selection. onlyUnplanned true lists each as free, even
		// when some days are taken.
		BedPlanner.showBedsState(bedPlanner.findBeds(new Selection(), true), bedPlannedState, bedPlanningFormat, bedPlanningTitle, personEmptyValue, true);
		LOGGER.info("----- End Available Beds: -----");

		BedPlanner.sortedTeamsBySize(bedPlanner);
		
	}

	 /**
	 * Print unplanned persons.
	 * @param bedPlanner 
	 * @param sep 
	 * @param planFormat 
	 * @param personFormat 
	 * @param personBedTitle 
	 */
	private static void printUnplannedPersons(BedPlanner bedPlanner, String sep, String planFormat, String personFormat, String personBedTitle) {
		// Print unplanned persons
		List<Person> unplannedPersons = bedPlanner.getPersons(false);
		LOGGER.info("----- Start UN-Planned Persons: -----: {}", unplannedPersons.size());
		LOGGER.info(personBedTitle);

		for (Person person : unplannedPersons) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info(person.toString(personFormat).replaceAll("#", " ") + sep.replaceAll("#", " ")
						+ String.format(planFormat, Utils.booleanToStr(person.getPlanned(), "NO"), 
								person.getSelection().getScheduleForPerson(person), person.getBed() != null ? person.getBed().getBedFQN() : "").replaceAll("#", " "));
			}
		}
		LOGGER.info("----- End UN-Planned Persons: -----: {}", unplannedPersons.size());
	}

	/**
	 * Print planning statistics to log. 
	 */
	public void printStatistics() {
		if (!LOGGER.isInfoEnabled()) {
			return;
		}
		LOGGER.info("Statistics:");
		LOGGER.info(String.format(STATISTICS_FORMAT, "Statistic", "Persons", "Planned", "Beds"));
		for (Map.Entry<String,List<Integer>> stat : statistics.entrySet()) {
			// The columns are mapped to the list order from startPlanning: persons matched (3),
			// planned (1), free beds (2). The "still unplanned" value (0) is not printed.
			LOGGER.info(String.format(STATISTICS_FORMAT, stat.getKey(), stat.getValue().get(3), stat.getValue().get(1), stat.getValue().get(2)));
		}
	}
}
