/*
 * Date keyword whose strict pattern adds a literal T and the time to the second.
 */
package ch.nortetia.obs.nsts.structures.keywords;

/**
 * A date and time, "yyyy-MM-ddTHH:mm:ss".
 */
public class DateTimeKeyword extends DateKeyword {

	public DateTimeKeyword(String name, String label, String setable, String defaultValue,
			String sendingFlag) {
		super(name, label, setable, defaultValue, sendingFlag, "uuuu-MM-dd'T'HH:mm:ss");
	}
}
