package ch.nortetia.obs.nsts.structures.keywords;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * A date and time, "yyyy-MM-ddTHH:mm:ss".
 */
public class DateTimeKeyword extends AbstractKeyword {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern(
			"uuuu-MM-dd'T'HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);

	private String currentValue;

	public DateTimeKeyword(String name, String label, String setable, String defaultValue,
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
			LocalDateTime.parse(value, FORMAT);
		} catch (DateTimeParseException e) {
			return false;
		}
		currentValue = value;
		return true;
	}
}
