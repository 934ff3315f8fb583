/*
 * Checks a value by parsing it with a strict formatter, so a day that does not exist in its month
 * is refused. Subclasses give their own pattern through the protected constructor.
 */
package ch.nortetia.obs.nsts.structures.keywords;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * A calendar date, "yyyy-MM-dd".
 */
public class DateKeyword extends AbstractKeyword {

	private DateTimeFormatter format;

	public DateKeyword(String name, String label, String setable, String defaultValue,
			String sendingFlag) {
		this(name, label, setable, defaultValue, sendingFlag, "uuuu-MM-dd");
	}

	protected DateKeyword(String name, String label, String setable, String defaultValue,
			String sendingFlag, String pattern) {
		super(name, label, setable, sendingFlag);
		this.currentValue = defaultValue;
		// The year is written "uuuu" because STRICT resolving of "yyyy" needs an era field and
		// would refuse every value.
		this.format = DateTimeFormatter.ofPattern(pattern).withResolverStyle(ResolverStyle.STRICT);
	}

	@Override
	protected boolean isValid(String value) {
		try {
			format.parse(value);
			return true;
		} catch (DateTimeParseException e) {
			return false;
		}
	}
}
