package ch.nortetia.obs.nsts.structures.keywords;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * A calendar date, "yyyy-MM-dd".
 */
public class DateKeyword extends AbstractKeyword {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("uuuu-MM-dd")
			.withResolverStyle(ResolverStyle.STRICT);

	private String currentValue;

	public DateKeyword(String name, String label, String setable, String defaultValue,
			String sendingFlag) {
		super(name, label, setable, sendingFlag);
		this.currentValue = defaultValue;
	}

	@Override
	public String getCurrentValueToString() {
		return currentValue;
	}

	@Override
	protected boolean acceptValue(String value) {
		try {
			LocalDate.parse(value, FORMAT);
		} catch (DateTimeParseException e) {
			return false;
		}
		currentValue = value;
		return true;
	}
}
