/*
 * Defines a fixed set of weekly sleeping patterns, each an eight-character flag string paired with
 * a readable label. getSleepDays returns the flags and toString returns the label, both logging
 * the value at trace level. Schedule.toString compares its rendered flags against each pattern to
 * find a label.
 */
package com.fenmevio.ath.bedplanner.models;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fixed plan days. Each pattern has one flag per schedule day, Y is a sleeping day.
 */
public enum PlanDays {
    /**
     * Per the labels, flag 0 is Saturday, 1 Sunday, 2 to 6 Monday to Friday and 7 the last day;
     * for example "nnYYYYYn" sets flags 2 to 6, Monday to Friday.
     */
    DAYS_SA2FR("YYYYYYYn", "Saturday to Friday"),
    DAYS_SA2LA("YYYYYYYY", "Saturday to Last day"),
    DAYS_SU2FR("nYYYYYYn", "Sunday to Friday"),
    DAYS_SU2TH("nYYYYYnn", "Sunday to Thursday"),
    DAYS_MO2LA("nnYYYYYY", "Monday to Last day"),
    DAYS_MO2FR("nnYYYYYn", "Monday to Friday"),
    DAYS_MO2TH("nnYYYYnn", "Monday to Thursday"),
    DAYS_MO2WE("nnYYYnnn", "Monday to Wednesday"),
    DAYS_MO2TU("nnYYnnnn", "Monday to Tuesday"),
    DAYS_TU2FR("nnnYYYYn", "Tuesday to Friday"),
    DAYS_TU2TH("nnnYYYnn", "Tuesday to Thursday"),
    DAYS_TU2WE("nnnYYnnn", "Tuesday to Wednesday"),
    DAYS_WE2FR("nnnnYYYn", "Wednesday to Friday"),
    DAYS_WE2TH("nnnnYYnn", "Wednesday to Thursday"),
    DAYS_TH2FR("nnnnnYYn", "Thursday to Friday"),
    DAYS_ONLY_MO("nnYnnnnn", "Only Monday"),
    DAYS_ONLY_TU("nnnYnnnn", "Only Tuesday"),
    DAYS_ONLY_WE("nnnnYnnn", "Only Wednesday"),
    DAYS_ONLY_TH("nnnnnYnn", "Only Thursday"),
    DAYS_ONLY_FR("nnnnnnYn", "Only Friday");

    private static final Logger LOGGER = LoggerFactory.getLogger(PlanDays.class);
    private String sleepDays;
    private String description;

    /**
     * No constant uses this constructor, so it would leave both fields null.
     */
    private PlanDays() {
    }

    private PlanDays(String sleepDays, String description) {
        this.sleepDays = sleepDays;
        this.description = description;
    }

    @Override
    public String toString() {
        LOGGER.trace(this.description);
        return this.description;
    }

    /**
     * Schedule matches with exact equals, so patterns must keep uppercase Y, lowercase n and eight
     * characters.
     */
    public String getSleepDays() {
        LOGGER.trace(this.sleepDays);
        return this.sleepDays;
    }
}
