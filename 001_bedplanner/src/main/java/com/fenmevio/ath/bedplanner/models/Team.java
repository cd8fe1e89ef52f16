package com.fenmevio.ath.bedplanner.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Team extends BaseIdName implements Comparable<Team> {
	/**
	 * The logger is bound to Person.class, so this class's messages appear under that category.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(Person.class);
	/**
	 * Being a TreeSet, membership and duplicates follow Person's compareTo rather than equals, and
	 * adding an equal person again is ignored.
	 */
	private SortedSet<Person> persons = new TreeSet<>();
	private Location reqLocation;
	private Person teamLead;
	private BedPlanner bedPlanner;

	public Team() {
		super();
	}

	public Team(final String name) {
		this.name = name;
	}

	/**
	 * Add person to the team
	 *
	 * @param person
	 */
	public void addPerson(final Person person) {
		if (person == null) {
			return;
		} else if (!persons.contains(person)) {
			persons.add(person);
			// The back-link is set only when the person is new, so a duplicate does not take over
			// an existing member's team.
			person.setTeam(this);
		}
	}

	/**
	 * Remove person from team
	 *
	 * @param person
	 */
	public void removePerson(final Person person) {
		if (person == null) {
			return;
		} else if (persons.contains(person)) {
			persons.remove(person);
			person.setTeam(null);
		}
	}

	/**
	 * Find or create person with passed name
	 *
	 * @param personName person name
	 * @return person
	 */
	public Person getPerson(final String personName) {
		if ((null == personName) || personName.isEmpty()) {
			return null;
		}

		// Creates a throwaway Person to probe the set by equality. Its team is set before the
		// lookup even if it is later discarded.
		Person newPerson = new Person(personName);
		newPerson.setTeam(this);
		// The scan returns the stored instance, so callers always get the member that is already
		// in the set, not the probe.
		if (persons.contains(newPerson)) {
			Iterator<Person> iterator = persons.iterator();
			while (iterator.hasNext()) {
				Person person = iterator.next();
				if (person.equals(newPerson)) {
					return person;
				}
			}
		}
		persons.add(newPerson);
		return newPerson;
	}

	/**
	 * Find or create person with passed data & placed in bed
	 *
	 * @param personData person data
	 * @param bedStr     bed name
	 * @return person
	 */
	public Person getPerson(final Map<String, String> personData, final String bedStr) {
		if ((null != personData) && !personData.isEmpty()) {
			Person newPerson = new Person(personData);

			newPerson.setTeam(this);

			// An existing member is returned, and placed in the bed when one is given.
			if (persons.contains(newPerson)) {
				Iterator<Person> iterator = persons.iterator();
				while (iterator.hasNext()) {
					Person person = iterator.next();
					if (person.equals(newPerson)) {
						if (!StringUtils.isBlank(bedStr))
							LOGGER.warn("Placing (2) person {} in bed {}", person.getName(), bedStr);
						person.setBed(bedStr);
						return person;
					}
				}
			}
			newPerson.setBed(bedStr);
			if (!StringUtils.isBlank(bedStr))
				LOGGER.warn("Placing (1) person {} in bed {}", newPerson.getName(), bedStr);
			persons.add(newPerson);
			return newPerson;
		}
		return null;
	}

	/**
	 * find person with passed name
	 *
	 * @param personName person name
	 * @return person or null if absent
	 */
	public Person findPerson(final String personName) {
		if ((null == personName) || personName.isEmpty()) {
			return null;
		}

		Iterator<Person> iterator = persons.iterator();
		while (iterator.hasNext()) {
			Person person = iterator.next();
			if (person.getName().equalsIgnoreCase(personName)) {
				return person;
			}
		}
		return null;
	}

	/**
	 * find person match selection
	 *
	 * @param selection criteria
	 * @return persons matched selection or empty if none
	 */
	public List<Person> findPersons(final Selection selection) {
		if (selection == null) {
			return Collections.emptyList();
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder("findPersons: selection: G:")//$NON-NLS-1$
			  .append(selection.getGender().getShortName())
			  .append(" Pwr:")//$NON-NLS-1$
			  .append(selection.getPowerOutlet())
			  .append(" Low:")//$NON-NLS-1$
			  .append(selection.getLowBed())
			  .append(" Q:")//$NON-NLS-1$
			  .append(selection.getQuiet())
			  .toString());
		}
		List<Person> foundPersons = new ArrayList<>();
		for (Person person : persons) {
			// Only unplanned persons whose match is YES or RESERVATION are returned; null is
			// passed as the bed, so power is compared against the person's own selection.
			if (!person.isPlanned() && (Selection.matchSelection(selection, person
			  .getSelection(), null) != MatchResult.NO)) {
				foundPersons.add(person);
			}
		}
		return foundPersons;
	}

	/**
	 * Find persons with matched room reservation
	 *
	 * @param reservation reservation
	 * @return persons found
	 */
	public List<Person> findPersons(final String reservation) {
		if (StringUtils.isBlank(reservation)) {
			return Collections.emptyList();
		}

		List<Person> result = new ArrayList<>();
		for (Person person : persons) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("Find: {} at Person {} reservation: {}", reservation, person.getName(), person.getReservation());
			if (StringUtils.equalsIgnoreCase(reservation, person.getReservation()))
				result.add(person);
		}
		return result;
	}

	public int countUnplannedPersons(final Selection selection) {
		int result = 0;
		for (Person person : persons) {
			// A null selection counts every unplanned person.
			MatchResult match = (selection == null ? MatchResult.YES
			  : Selection.matchSelection(selection, person.getSelection(), null));
			if ((match != MatchResult.NO) && !person.isPlanned()) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Get team members filtered by planned status
	 *
	 * @param bools optional planned status to filter on
	 * @return planned persons if passed <strong>true</strong>
	 * or all persons if no parameter passed
	 * or not planned ones if passed <strong>false</strong>
	 */
	public SortedSet<Person> getPersons(final boolean... bools) {
		// Returns the live set when no filter is given, so changes made by the caller affect the
		// team.
		if (bools.length == 0)
			return persons;
		SortedSet<Person> prs = new TreeSet<>();
		for (Person person : persons) {
			Boolean pln = person.getPlanned();
			// A null planned status counts as not planned.
			if ((pln == null && bools[0] == false) || (pln != null && pln.booleanValue() == bools[0]))
				prs.add(person);
		}
		return prs;
	}

	/**
	 * Set persons in team
	 * <strong>USE CAREFULLY</strong>
	 *
	 * @param persons
	 */
	public void setPersons(final SortedSet<Person> persons) {
		this.persons = persons;
	}

	/**
	 * General location requested for the team
	 *
	 * @return the location
	 */
	public Location getReqLocation() {
		return reqLocation;
	}

	public void setReqLocation(final Location reqLocation) {
		this.reqLocation = reqLocation;
	}

	public Person getTeamLead() {
		return teamLead;
	}

	public void setTeamLead(final Person teamLead) {
		this.teamLead = teamLead;
	}

	public BedPlanner getBedPlanner() {
		return bedPlanner;
	}

	public void setBedPlanner(final BedPlanner bedPlanner) {
		this.bedPlanner = bedPlanner;
	}

	@Override
	public int compareTo(final Team o) {
		if ((o.getName() != null) && (name != null)) {
			return name.compareToIgnoreCase(o.getName());
		}
		// A team without a name sorts before the named ones.
		return name == null ? (o.getName() == null ? 0 : -1) : 1;
	}

	@Override
	public boolean equals(final Object o) {

		if ((o == null) || !o.getClass().equals(getClass())) {
			return false;
		}

		if ((((Team) o).getName() != null) && (name != null)) {
			return ((Team) o).getName().equalsIgnoreCase(name);
		}

		return false;
	}

	@Override
	public int hashCode() {
		// case-insensitive to stay consistent with equals
		return name == null ? 0 : name.toLowerCase(Locale.ROOT).hashCode();
	}
}
