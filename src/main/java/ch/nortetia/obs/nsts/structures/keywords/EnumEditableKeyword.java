package ch.nortetia.obs.nsts.structures.keywords;

import java.util.List;

/**
 * A value offered from the possible values; any other value is taken too.
 */
public class EnumEditableKeyword extends AbstractKeyword {

	private String currentValue;
	private List<String> possibleValues;

	public EnumEditableKeyword(String name, String label, String setable, String defaultValue,
			List<String> possibleValues, String sendingFlag) {
		super(name, label, setable, sendingFlag);
		this.currentValue = defaultValue;
		this.possibleValues = possibleValues;
	}

	public List<String> getPossibleValues() {
		return possibleValues;
	}

	@Override
	public String getCurrentValueToString() {
		return currentValue;
	}

	@Override
	protected boolean acceptValue(String value) {
		currentValue = value;
		return true;
	}
}
