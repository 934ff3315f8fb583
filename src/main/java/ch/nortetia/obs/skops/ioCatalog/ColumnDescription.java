package ch.nortetia.obs.skops.ioCatalog;

/**
 * Description of one catalog column: its user name (the name in the file) and whether it is
 * displayed.
 */
public class ColumnDescription {

	private String userName;

	/**
	 * A column is displayed until a caller clears this flag.
	 */
	private boolean selected = true;

	public ColumnDescription(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
