/*
 * Checks the conversion of sexagesimal text to seconds: hours to seconds of time, and signed
 * degrees to seconds of angle, including a minus sign in front of zero degrees.
 */
package ch.nortetia.obs.skops.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeConversionTest {

	@Test
	public void convertsHoursAndSignedAngles() {
		// 10:30:15.5 gives 36000 + 1800 + 15.5 = 37815.5 seconds.
		assertEquals(10 * 3600 + 30 * 60 + 15.5, TimeConversion.convertFormattedHourToSecOfTime("10:30:15.5"), 1e-9);
		assertEquals(-(12 * 3600 + 6 * 60 + 36.), TimeConversion.convertFormattedAngleToSecOfAngle("-12:06:36"), 1e-9);
		assertEquals(20 * 3600 + 30 * 60, TimeConversion.convertFormattedAngleToSecOfAngle("+20:30:00"), 1e-9);
		// the sign of a negative zero degree stays on the minutes
		assertEquals(-1800., TimeConversion.convertFormattedAngleToSecOfAngle("-00:30:00"), 1e-9);
	}
}
