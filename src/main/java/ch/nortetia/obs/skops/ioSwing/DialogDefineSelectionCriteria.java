package ch.nortetia.obs.skops.ioSwing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog defining the selection criterion of the observable targets: the airmass limit.
 * {@link #getValue()} tells the button that closed it, "OK" or "Cancel" ("" when closed otherwise).
 */
public class DialogDefineSelectionCriteria extends JDialog {

	private static final long serialVersionUID = -1850265467811262557L;

	private JSpinner airmassSpinner = new JSpinner(new SpinnerNumberModel(2.0, 1.0, 10.0, 0.1));

	private String value = "";

	public DialogDefineSelectionCriteria(JFrame owner) {
		super(owner, "Define selection criteria", true);
		JPanel criteriaPanel = new JPanel();
		criteriaPanel.add(new JLabel("Maximum airmass during the night:"));
		criteriaPanel.add(airmassSpinner);
		getContentPane().add(criteriaPanel, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		for (String command : new String[] { "OK", "Cancel" }) {
			JButton button = new JButton(command);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					value = e.getActionCommand();
					setVisible(false);
				}
			}
					);
			buttonPanel.add(button);
		}
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * @return the airmass limit
	 */
	public double getCriteria() {
		return ((Number) airmassSpinner.getValue()).doubleValue();
	}

	public void setCriteria(double limitAirmass) {
		airmassSpinner.setValue(limitAirmass);
	}

	/**
	 * @return "OK" or "Cancel" after the dialog closed on that button, else ""
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Forgets the closing button before the next opening.
	 */
	public void resetValue() {
		value = "";
	}
}
