/*
 * Takes a value only when possibleValues holds an equal string, matching case. The default is
 * stored without that check, and the editable subclass keeps the list while taking any value.
 */
package ch.nortetia.obs.nsts.structures.keywords;

import java.util.List;

/**
 * A value that must be one of the possible values.
 */
public class EnumKeyword extends AbstractKeyword {

	private List<String> possibleValues;

	public EnumKeyword(String name, String label, String setable, String defaultValue,
			List<String> possibleValues, String sendingFlag) {
		super(name, label, setable, sendingFlag);
		this.currentValue = defaultValue;
		this.possibleValues = possibleValues;
	}

	public List<String> getPossibleValues() {
		return possibleValues;
	}

	@Override
	protected boolean isValid(String value) {
		return possibleValues.contains(value);
	}
}
