package ch.nortetia.obs.nsts.structures.keywords;

import java.util.List;

/**
 * A value offered from the possible values; any other value is taken too.
 */
public class EnumEditableKeyword extends EnumKeyword {

	public EnumEditableKeyword(String name, String label, String setable, String defaultValue,
			List<String> possibleValues, String sendingFlag) {
		super(name, label, setable, defaultValue, possibleValues, sendingFlag);
	}

	@Override
	protected boolean isValid(String value) {
		// Every non-null value is accepted; null is refused before this is reached.
		return true;
	}
}
