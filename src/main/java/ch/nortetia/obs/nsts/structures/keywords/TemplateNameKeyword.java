package ch.nortetia.obs.nsts.structures.keywords;

/**
 * The name of a template (TPL.NAME); any value is taken.
 */
public class TemplateNameKeyword extends AbstractKeyword {


	public TemplateNameKeyword(String name, String label, String setable, String defaultValue,
			String sendingFlag) {
		super(name, label, setable, sendingFlag);
		this.currentValue = defaultValue;
	}

	@Override
	protected boolean isValid(String value) {
		// Every non-null value is accepted.
		return true;
	}
}
