package com.fenmevio.ath.bedplanner.models;

/**
 * The planning days in schedule order, Saturday to Friday. Each day knows its slot in the arrays of
 * Schedule, which is also the position of its flag in a PlanDays pattern.
 */
public enum Days {
	/**
	 * Offsets follow declaration order, so offset() equals ordinal(); keep both in step when
	 * adding or moving a day.
	 */
	SATURDAY(0), //
	SUNDAY(1), //
	MONDAY(2), //
	TUESDAY(3), //
	WEDNESDAY(4), //
	THURSDAY(5), //
	FRIDAY(6);

	private int offset;

	Days(int offset) {
		this.offset = offset;
	}

	/**
	 * @return the slot of this day in a schedule, Saturday 0 to Friday 6
	 */
	public int offset() {
		return offset;
	}
}
