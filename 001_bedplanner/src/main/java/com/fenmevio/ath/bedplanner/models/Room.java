package com.fenmevio.ath.bedplanner.models;

import com.fenmevio.ath.bedplanner.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data representation of room that contains beds
 */
public class Room extends BaseIdName implements Comparable<Room> {
    private static final Logger LOGGER = LoggerFactory.getLogger(Room.class);
    private Location location;
    private SortedSet<Bed> beds = new TreeSet<>();
    private Gender gender;
    private Boolean quietRoom = false;
    private Boolean powerOutlets = null;
    private String reservation;

    public Room() {
    }

    public Room(String name) {
        this.name = name;
    }

    /**
     * Blank text leaves powerOutlets null (unknown) and quietRoom false, so a missing column
     * differs from an explicit value for outlets but not for quiet.
     */
    public Room(String name, String gender, String powerOutlets, String quietRoom, String reservation) {
        this.name = name;
        this.gender = Gender.parse(gender);
        if (!StringUtils.isBlank(powerOutlets)) {
            this.powerOutlets = Utils.stringToBoolean(powerOutlets);
        } else {
            this.powerOutlets = null;
        }
        if (!StringUtils.isBlank(quietRoom)) {
            this.quietRoom = Utils.stringToBoolean(quietRoom);
        }
        if (!StringUtils.isBlank(reservation)) {
            this.reservation = reservation;
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Room: {} reservation: {}", name, reservation);
            }
        }
    }

    /**
     * Add bed to room and set this room as the bed's room.
     *
     * @param bed to add
     */
    public void addBed(Bed bed) {
        if (bed == null) {
            return;
        }
        // The sorted set finds beds through Bed ordering, so the room link is only set when the
        // bed was really added.
        if (!beds.contains(bed)) {
            beds.add(bed);
            bed.setRoom(this);
        }
    }

    /**
     * Remove bed from room and clear the bed's room link.
     *
     * @param bed to remove
     */
    public void removeBed(Bed bed) {
        if (bed == null || beds == null) {
            return;
        }
        if (beds.contains(bed)) {
            beds.remove(bed);
            bed.setRoom(null);
        }
    }

    /**
     * Find or create new bed. Bed is added to this room if created.
     *
     * @param name bed name
     * @param powerStr power setting for the new bed
     * @return found or created bed, null when bed name is null or empty
     */
    public Bed getBed(String name, String powerStr) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        // The probe bed gets this room before the lookup, so even when an equal bed already
        // exists, the probe is linked to this room and then dropped.
        Bed findBed = new Bed(name, powerStr);
        // inform new member what room it belongs to
        findBed.setRoom(this);
        // add new bed or reuse an existing equal one
        if (!beds.contains(findBed)) {
            beds.add(findBed);
        } else {
            // When contains reports a match, this loop returns the stored instance so callers
            // share one bed object.
            for (Bed bed : beds) {
                if (bed.equals(findBed)) {
                    return bed;
                }
            }
            // Only reached if contains saw an equal bed but equals matched none, meaning Bed
            // ordering and equals disagree; the probe is then added again.
            beds.add(findBed);
        }
        return findBed;
    }

    /**
     * Find bed by name in this room.
     *
     * @param name to find
     * @return found bed or null if name is null, empty or not found
     */
    public Bed findBed(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Bed bed : beds) {
            // Lookup by name ignores case, unlike getBed, which relies on Bed ordering.
            if (bed.getName().equalsIgnoreCase(name)) {
                return bed;
            }
        }
        return null;
    }

    /**
     * Find all beds that match the selection.
     *
     * @param selection defined dates and selection flags
     * @return empty list if none or list of beds, no exclusion for planned as base selection does not care about them
     */
    public List<Bed> findBeds(Selection selection) {
        if (selection == null) {
            return Collections.emptyList();
        }
        List<Bed> foundBeds = new ArrayList<>();
        for (Bed bed : beds) {
            // PARTIAL or any result other than NO counts as a fit; planned beds are not excluded
            // here.
            if (Selection.matchSelection(selection, bed.getSelection(), bed) != MatchResult.NO) {
                foundBeds.add(bed);
            }
        }
        return foundBeds;
    }

    /**
     * @param selection to fit beds
     * @param gender    must be null, otherwise an empty list is returned
     * @param availability when true, only beds with an available schedule slot are kept
     * @return empty list or beds matching the selection
     */
    public List<Bed> findBeds(Selection selection, Object gender, boolean availability) {
        // Any non-null gender returns an empty list, so callers filter by gender only through
        // null.
        if (gender != null) {
            return new ArrayList<>();
        }
        List<Bed> foundBedsPriorityEnd = new ArrayList<>();
        List<Bed> foundBeds = findBeds(selection);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Beds that fit selection: " + foundBeds.size());
        }
        if (availability) { // keep only beds that still have a free slot
            for (Bed bed : foundBeds) {
                // A bed is dropped when its schedule has no free slot, even though it fits the
                // selection.
                if (Selection.scheduleHasAvailableSlot(bed.getSelection())) {
                    foundBedsPriorityEnd.add(bed);
                }
            }
        } else {
            foundBedsPriorityEnd.addAll(foundBeds);
        }
        return foundBedsPriorityEnd;
    }

    /**
     * Counts beds that match the selection and are not planned yet.
     * A null selection matches every bed.
     *
     * @param selection to check availability
     * @return number of counted available beds
     */
    public int countUnplannedBeds(Selection selection) {
        int count = 0;
        for (Bed bed : beds) {
            // A null selection counts as a full match, so the result is every unplanned bed.
            MatchResult match = (selection == null) ? MatchResult.YES :
                    Selection.matchSelection(selection, bed.getSelection(), bed);
            if (match != MatchResult.NO) {
                if (!bed.isPlanned()) {
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * @return number of beds assigned to this room
     */
    public int getBedCount() {
        return beds.size();
    }

    /**
     * Returns the beds of this room. When a flag is given, only beds whose
     * selection planned state equals the first flag are returned.
     *
     * @return sorted set of assigned beds
     */
    public SortedSet<Bed> getBeds(boolean... planned) {
        // With no flag the live set is returned, so changes by the caller change this room.
        if (planned.length == 0) {
            return beds;
        }
        SortedSet<Bed> filteredBeds = new TreeSet<>();
        for (Bed bed : beds) {
            // Only the first flag is used; the test reads the planned state of the bed selection,
            // not Bed.isPlanned.
            if (bed.getSelection().isPlanned() == planned[0]) {
                filteredBeds.add(bed);
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(new StringBuilder()
                    .append("from: ").append(beds.size())
                    .append(" found matching beds: ").append(filteredBeds.size())
                    .toString());
        }
        return filteredBeds;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * @return ladies only booleans, null if any gender, true when female, false otherwise
     */
    public Boolean getLadiesOnly() {
        // Three-way result: null for BOTH, true for FEMALE, false for any other gender including
        // null.
        return Gender.BOTH.equals(gender) ? null : Gender.FEMALE.equals(gender);
    }

    /**
     * @return only gender is female, shortcut for main needs
     */
    public boolean isLadiesOnly() {
        return Gender.FEMALE.equals(gender);
    }

    /**
     * @return gender restriction of the room
     */
    public Gender getGender() {
        return gender;
    }

    public Boolean getQuietRoom() {
        return quietRoom;
    }

    public boolean isQuietRoom() {
        return (quietRoom == null ? false : quietRoom);
    }

    public void setQuietRoom(Boolean quiet) {
        this.quietRoom = quiet;
    }

    /**
     * @return true if there are power outlets in room, null if not set
     */
    public Boolean getPowerOutlets() {
        return powerOutlets;
    }

    public boolean isPowerOutlets() {
        return (powerOutlets == null ? false : powerOutlets);
    }

    public void setPowerOutlets(Boolean powerOutlets) {
        this.powerOutlets = powerOutlets;
    }

    public void setPowerOutlet(String on) {
        if (on == null) {
            this.powerOutlets = null;
        } else {
            this.powerOutlets = Utils.stringToBoolean(on);
        }
    }

    public String getReservation() {
        return reservation;
    }

    public void setReservation(String reservation) {
        this.reservation = reservation;
    }

    /**
     * Room FQN (fully qualifying name) to map room/locations
     * uniquely.
     *
     * @return fully qualifying name
     */
    public String getRoomFQN() {
        String location = (this.location != null ? this.location.getName() : "");
        // The setting only swaps order, so for example room A in location L gives either the pair
        // L and A or the pair A and L; a room without a location uses an empty location part.
        if (Settings.isBedsFqnNotationReverse()) {
            return Utils.stringFqn(this.name, location);
        } else {
            return Utils.stringFqn(location, this.name);
        }
    }

    @Override
    public int compareTo(Room o) {
        // A null name on either side compares as equal, which a sorted set treats as a duplicate.
        if (o.getName() == null || this.name == null) {
            return 0;
        }
        return this.name.compareToIgnoreCase(o.getName());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !obj.getClass().equals(this.getClass())) {
            return false;
        }
        if (((Room) obj).getName() == null || this.name == null) {
            return false;
        }
        return ((Room) obj).getName().equalsIgnoreCase(this.name);
    }

    @Override
    public int hashCode() {
        // case-insensitive to stay consistent with equals
        return this.name == null ? 0 : this.name.toLowerCase(Locale.ROOT).hashCode();
    }
}
