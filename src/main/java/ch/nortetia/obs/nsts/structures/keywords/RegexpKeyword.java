/*
 * The whole value must match the pattern: with format "[A-Z]+", "ABC" is taken but "ABC1" is
 * refused.
 */
package ch.nortetia.obs.nsts.structures.keywords;

/**
 * A value that must match a regular expression.
 */
public class RegexpKeyword extends AbstractKeyword {

	private String format;

	public RegexpKeyword(String name, String label, String setable, String defaultValue,
			String format, String sendingFlag) {
		super(name, label, setable, sendingFlag);
		this.currentValue = defaultValue;
		this.format = format;
	}

	@Override
	protected boolean isValid(String value) {
		return value.matches(format);
	}
}
