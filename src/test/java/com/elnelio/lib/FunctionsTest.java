/*
 * Runs the sign-up validators and date helpers of Functions, and the birthday lookups of
 * Parameters, on fixed and clock-relative inputs. Date strings use the "yyyy-MM-dd HH:mm:ss" form,
 * and unparseable or blank input is expected to give 0 or an empty string rather than throw.
 */
package com.elnelio.lib;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
	@Test
	public void validatorsOfSignUpAndPassword() {
		// Eleven digits beginning with 1 pass; ten digits, or a leading 2, fail.
		assertTrue(Functions.isMobileNumber("13812345678"));
		assertFalse(Functions.isMobileNumber("1381234567"));
		assertFalse(Functions.isMobileNumber("23812345678"));
		assertTrue(Functions.isEmail("friend@example.com"));
		assertFalse(Functions.isEmail("friend@example"));
		assertFalse(Functions.isEmail("friend example.com"));
		// SysActivity asks for "6-20位" with inputPasswdRight(pwd, 5)
		assertTrue(Functions.inputPasswdRight("abc123", 5));
		// With 5 as the second argument the accepted length is 6 to 20: six characters pass, while
		// five and twenty-one fail.
		assertFalse(Functions.inputPasswdRight("abc12", 5));
		assertFalse(Functions.inputPasswdRight("abcdefghij0123456789x", 5));
	}

	@Test
	public void datesAndAges() {
		String datetime = "2020-02-29 13:05:09";
		// A leap-day timestamp survives the round trip through epoch time unchanged.
		assertEquals(datetime, Functions.getDateTimeString(Functions.getTimeByString(datetime)));
		assertEquals(0, Functions.getTimeByString("not a date"));
		// The result is in seconds, first minus second: one minute and one second apart gives 61.
		assertEquals(61, Functions.substractTime("2020-01-01 00:01:01", "2020-01-01 00:00:00"));
		assertEquals("", Functions.getShortDay("", false));

		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -30);
		// A birthday exactly 30 years back counts as 30; moving it one day later means this year's
		// birthday has not come yet, so the age drops to 29.
		assertEquals(30, Functions.getAgeByBirthday(Functions.getDateString(c.getTimeInMillis())));
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(29, Functions.getAgeByBirthday(Functions.getDateString(c.getTimeInMillis())));
		// An all-zero birthday gives age 0.
		assertEquals(0, Functions.getAgeByBirthday("0000-00-00"));

		// Each lookup goes from birthday to id, then from id to the display string.
		assertEquals("鸡", Parameters.getAnimalSignById(Parameters.getAnimalSignIdByBirthday("1993-06-15")));
		assertEquals("双子座", Parameters.getConstellationString(Parameters.getConstellationIdByBirthday("1993-06-15")));
		assertEquals("摩羯座", Parameters.getConstellationString(Parameters.getConstellationIdByBirthday("1990-12-25")));
	}
}
