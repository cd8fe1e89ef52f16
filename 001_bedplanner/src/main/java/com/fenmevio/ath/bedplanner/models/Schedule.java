/*
 * Keeps an eight-day sleep plan as two parallel arrays of flags and assigned persons, both indexed
 * by day offset. setState(String) loads the flags from a pattern. toString renders them back and
 * appends any matching PlanDays label.
 */
package com.fenmevio.ath.bedplanner.models;

import com.fenmevio.ath.bedplanner.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-day sleeping schedule with assigned persons, no verification.
 */
public class Schedule {
    private static final Logger LOGGER = LoggerFactory.getLogger(Schedule.class);
    /**
     * Both arrays hold eight slots, so the int overloads accept only offsets 0 to 7.
     */
    private boolean[] scheduled = new boolean[8];
    private Person[] persons = new Person[8];

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (boolean day : scheduled) {
            out.append(Utils.booleanToStr(day, "Y", "n", "-"));
        }
        // Patterns are distinct, so at most one matches; for example "nnYYYYYn" becomes "nnYYYYYn
        // Monday to Friday".
        for (PlanDays plan : PlanDays.values()) {
            if (plan.getSleepDays().equals(out.toString())) {
                out.append(" ").append(plan.toString());
            }
        }
        return out.toString();
    }

    public void setState(Days day, Boolean state) {
        scheduled[day.offset()] = state;
    }

    public void setState(int day, Boolean state) {
        scheduled[day] = state;
    }

    public void setState(String states) {
        if (states == null || states.isEmpty()) {
            return;
        }
        // Characters past the eighth are ignored and missing ones become false, so "YY" sets
        // offsets 0 and 1 and clears 2 to 7. Null or empty input keeps the old flags.
        for (int i = 0; i < scheduled.length; i++) {
            setState(i, (i < states.length() ? Utils.stringToBoolean(states.substring(i, i + 1)) : false));
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(new StringBuilder()
                    .append("Schedule set to: ").append(states)
                    .append("/").append(toString())
                    .toString());
        }
    }

    public boolean isState(Days day) {
        return scheduled[day.offset()];
    }

    public boolean isState(int day) {
        return scheduled[day];
    }

    public int getStateCount() {
        int count = 0;
        // Sums the true flags at the offsets of the Days constants.
        for (Days day : Days.values()) {
            count += scheduled[day.offset()] ? 1 : 0;
        }
        return count;
    }

    public void setPerson(Days day, Person person) {
        persons[day.offset()] = person;
    }

    public Person getPerson(Days day) {
        return persons[day.offset()];
    }

    public Person getPerson(int day) {
        return persons[day];
    }
}
