/*
 * Groups the rooms of one location in a set sorted by Room's ordering. Adding or removing a room
 * keeps the room's back-link to this location in step. getRoom finds or creates a room from raw
 * field text, while the find methods scan rooms in order and return the first hit or collect the
 * results. Identity and ordering use the name, ignoring case.
 */
package com.fenmevio.ath.bedplanner.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

public class Location extends BaseIdName implements Comparable<Location> {
	private SortedSet<Room> rooms = new TreeSet<>();
	
	private BedPlanner bedPlanner;
	
	public Location() {
		
	}

	public Location(String name) {
		this.name = name;
	}
	
	/**
	 * contains uses the sorted set's comparison, so a room that compares equal to a stored one is
	 * not added and its location is left as it was.
	 */
	public void addRoom (Room room) {
		if (room == null) {
			return;
		}
		if (!rooms.contains(room)) {
			rooms.add(room);
			room.setLocation(this);
		}
	}
	
	public void removeRoom (Room room) {
		if (room != null && rooms != null) {
			if (rooms.contains(room)) {
				rooms.remove(room);
				room.setLocation(null);
			}
		}
	}
	
	/**
	 * Builds a candidate room from the text fields and returns the stored equal room if there is
	 * one, which drops the new field values for known rooms; otherwise the candidate is stored.
	 */
	public Room getRoom (String roomName, String roomGenderStr, String roomPowerStr, String roomQuietStr, String roomReservation) {
		if (roomName == null || roomName.isEmpty()) {
			return null;
		}
		
		Room newRoom = new Room (roomName, roomGenderStr, roomPowerStr, roomQuietStr, roomReservation);
		newRoom.setLocation(this);
		
		if (rooms.contains(newRoom)) {
			// The linear scan returns the stored instance rather than the candidate, because a
			// SortedSet offers no lookup by key.
			for (Room room : rooms) {
				if (room.equals(newRoom)) {
					return room;
				}
			}
		}
		
		rooms.add(newRoom);
		return newRoom;
	}

	public Room findRoom (String roomName) {
		if (roomName == null || roomName.isEmpty()) {
			return null;			
		}
		
		for (Room room : rooms) {
			if (room.getName().equalsIgnoreCase(roomName)) {
				return room;
			}
		}
		return null;
	}
	
	
	public Bed findBed (String bedName) {
		return findBed(bedName, null);
	}
	/**
	 * A null or empty room name searches every room; otherwise only rooms whose name matches
	 * ignoring case are searched. The first bed found in room order wins.
	 */
	public Bed findBed (String bedName, String roomName) {
		if (bedName == null || bedName.isEmpty()) {
			return null;			
		}
		
		for (Room room : rooms) {
			if (roomName == null || roomName.isEmpty() || (!roomName.isEmpty() && room.getName().equalsIgnoreCase(roomName))) {
				Bed bed = room.findBed(bedName);
				if (bed != null) {
					return bed;
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds a new list on each call, so changing the list does not affect the rooms.
	 */
	public List<Bed> getBeds() {
		List<Bed> allBeds = new ArrayList<>();
		for (Room room : rooms) {
			allBeds.addAll(room.getBeds());
		}
		return allBeds;
	}
	
	public List<Bed> findBeds(Selection selection) {
		// A null selection yields an empty immutable list rather than null.
		if (selection == null) {
			return Collections.emptyList();
		}

		List<Bed> foundBeds = new ArrayList<>();
		for (Room room : rooms) {
			foundBeds.addAll(room.findBeds(selection));
		}
		return foundBeds;
	}
	
	public SortedSet<Room> getRooms() {
		// Returns the live set, so changes made through it skip addRoom's back-link to this
		// location.
		return rooms;
	}
	public void setRooms(SortedSet<Room> rooms) {
		this.rooms = rooms;
	}
	
	public BedPlanner getBedPlanner() {
		return bedPlanner;
	}

	public void setBedPlanner(BedPlanner bedPlanner) {
		this.bedPlanner = bedPlanner;
	}
	
	@Override
	public int compareTo(Location o) {
		if (o.getName() != null && name != null) {
			return name.compareToIgnoreCase(o.getName());
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o.getClass().equals(getClass())) {
			if (((Location) o).getName() != null && name != null) {
				return ((Location) o).getName().equalsIgnoreCase(name);
			} 
			else {
				return false;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Lower-cased name with Locale.ROOT, matching the case-insensitive equals.
		return name.toLowerCase(Locale.ROOT).hashCode();
	}

}
