/*
 * Fixed table of Holiday entries, each given a name, a month, a day and two further values.
 */
package org.fenmevex.moml.core.framework;

/**
 * HolidayTable
 * Table of Korean public holidays
 * 
 */
public final class HolidayTable {
	
	/**
	 * Entries that the inline comments mark as lunar carry 2 as the fourth argument, the others 1;
	 * only one entry passes false as the last.
	 */
	public static final Holiday[] holidays = {
			new Holiday("신정", 1, 1, 1, true),
			new Holiday("", 12, 30, 2, true),			// 음력
			new Holiday("설날", 1, 1, 2, true),			// 음력
			new Holiday("", 1, 2, 2, true),				// 음력
			new Holiday("3·1절", 3, 1, 1, true),
			new Holiday("석가탄신일", 4, 8, 2, true),		// 음력
			new Holiday("어린이날", 5, 5, 1, true),
			new Holiday("현충일", 6, 6, 1, true),
			new Holiday("제헌절", 7, 17, 1, false),
			new Holiday("광복절", 8, 15, 1, true),
			new Holiday("", 8, 14, 2, true),			// 음력
			new Holiday("추석", 8, 15, 2, true),		// 음력
			new Holiday("", 8, 16, 2, true),			// 음력
			new Holiday("개천절", 10, 3, 1, true),
			new Holiday("한글날", 10, 9, 1, true),
			new Holiday("성탄절", 12, 25, 1, true)
		};
}
