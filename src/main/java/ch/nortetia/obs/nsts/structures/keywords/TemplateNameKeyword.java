package ch.nortetia.obs.nsts.structures.keywords;

/**
 * The name of a template (TPL.NAME); any value is taken.
 */
public class TemplateNameKeyword extends AbstractKeyword {

	private String currentValue;

	public TemplateNameKeyword(String name, String label, String setable, String defaultValue,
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
		currentValue = value;
		return true;
	}
}
