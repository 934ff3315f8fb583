package ch.nortetia.obs.nsts.structures.keywords;

/**
 * A boolean: "true", "false", "T" or "F" in any case, as the configuration file writes them; the
 * value is kept as given.
 */
public class BooleanKeyword extends AbstractKeyword {

	public BooleanKeyword(String name, String label, String setable, String defaultValue,
			String sendingFlag) {
		super(name, label, setable, sendingFlag);
		this.currentValue = defaultValue;
	}

	@Override
	protected boolean isValid(String value) {
		// The whole value must match; "yes" or "1" is refused. "T" is stored as "T", not turned
		// into "true".
		return value.matches("(?i)true|false|t|f");
	}
}
