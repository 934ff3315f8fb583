/*
 * Checks the value rule of each keyword type through check. A good value is taken; a bad one is
 * refused while the good one is kept, and the warning added to Dialogs.messages names the bad
 * value. autoClose is set once for the class, so these warnings are recorded in Dialogs.messages.
 */
package ch.nortetia.obs.nsts.structures.keywords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.Dialogs;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeywordRulesTest {

	@BeforeClass
	public static void closeDialogs() {
		Dialogs.autoClose();
	}

	/** Takes the good value, then refuses the bad one with a warning and keeps the good one. */
	private static void check(AbstractKeyword keyword, String good, String bad) {
		assertTrue(good, keyword.setCurrentValueFromString(good));
		// The message count taken before the bad value gives the index where its warning must
		// appear.
		int warnings = Dialogs.messages.size();
		assertFalse(bad, keyword.setCurrentValueFromString(bad));
		assertEquals(good, keyword.getCurrentValueToString());
		assertTrue(Dialogs.messages.get(warnings).contains(bad));
	}

	@Test
	public void eachTypeRefusesWhatItsRuleRefuses() {
		// The checks below show an upper limit of 20:00:00: 19:59:59.999 passes and 20:00:01.000
		// is refused.
		AlphaKeyword alpha = new AlphaKeyword("A", "A", "true", "00:00:00.000", null, "20:00:00",
				"true");
		check(alpha, "12:30:00.5", "12:75:00.000");
		check(alpha, "19:59:59.999", "20:00:01.000");
		// A value without fractional seconds is taken and shown with three decimals, as the next
		// assertion checks.
		check(alpha, "01:02:03", "24:00:00.000");
		assertEquals("01:02:03.000", alpha.getCurrentValueWithHMSFormat());

		DeltaKeyword delta = new DeltaKeyword("D", "D", "true", "+00:00:00.00", "-30:00:00",
				null, "true");
		check(delta, "-29:59:59.99", "-30:00:00.01");
		check(delta, "+45:00:00.00", "+91:00:00.00");
		// Degrees without a sign are taken, but the letter form 45d00m is not.
		check(delta, "89:00:00", "45d00m");

		IntegerKeyword integer = new IntegerKeyword("I", "I", "true", 1, 1, 10, "true");
		check(integer, "10", "11");
		// A decimal is refused by the integer keyword even inside the range 1 to 10.
		check(integer, "1", "2.5");

		DoubleKeyword real = new DoubleKeyword("R", "R", "true", 0, 0, 3600, "true");
		check(real, "3600.0", "3600.5");
		check(real, "0.5", "abc");
		// setCurrentValue with -1, below the minimum of 0, leaves the value at 0.5.
		real.setCurrentValue(-1);
		assertEquals(0.5, real.getCurrentValue(), 0);

		check(new BooleanKeyword("B", "B", "true", "T", "true"), "F", "yes");
		check(new EnumKeyword("E", "E", "true", "HR", Arrays.asList("HR", "EGGS"), "true"), "EGGS",
				"OTHER");
		check(new RegexpKeyword("X", "X", "true", "1.C-0001(A)", "[0-9]+\\.C-[0-9]{4}\\([A-F]\\)",
				"true"), "123.C-4567(B)", "123-4567");
		// 2024 is a leap year and 2023 is not, so only the first February 29 exists.
		check(new DateKeyword("Y", "Y", "true", "2024-01-01", "true"), "2024-02-29", "2023-02-29");
		check(new DateTimeKeyword("Z", "Z", "true", "2024-01-01T00:00:00", "true"),
				"2024-03-05T23:59:59", "2024-03-05 23:59:59");

		EnumEditableKeyword editable = new EnumEditableKeyword("F", "F", "true", "Low",
				Arrays.asList("Low", "High"), "true");
		// The editable enum takes a value outside its list, and the template name keyword takes
		// any new name.
		assertTrue(editable.setCurrentValueFromString("Medium"));
		assertTrue(new TemplateNameKeyword("T", "T", "false", "a", "true")
				.setCurrentValueFromString("b"));
	}
}
