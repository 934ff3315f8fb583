package ch.nortetia.obs.skops.ioSwing;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog defining the selection criterion of the observable targets: the airmass limit.
 * {@link #getValue()} tells the button that closed it, "OK" or "Cancel" ("" when closed otherwise).
 */
public class DialogDefineSelectionCriteria extends ColumnCheckBoxDialog {

	private static final long serialVersionUID = -1850265467811262557L;

	/**
	 * Starts at 2.0 and ranges from 1.0 to 10.0 in steps of 0.1.
	 */
	private JSpinner airmassSpinner = new JSpinner(new SpinnerNumberModel(2.0, 1.0, 10.0, 0.1));

	public DialogDefineSelectionCriteria(JFrame owner) {
		// OK and Cancel become the closing values through the parent's buttons.
		super(owner, "Define selection criteria", "OK", "Cancel");
		JPanel criteriaPanel = new JPanel();
		criteriaPanel.add(new JLabel("Maximum airmass during the night:"));
		criteriaPanel.add(airmassSpinner);
		getContentPane().add(criteriaPanel, BorderLayout.CENTER);
	}

	/**
	 * @return the airmass limit
	 */
	public double getCriteria() {
		// Cast to Number, so this works whichever numeric type the spinner holds.
		return ((Number) airmassSpinner.getValue()).doubleValue();
	}

	public void setCriteria(double limitAirmass) {
		airmassSpinner.setValue(limitAirmass);
	}
}
