package ch.nortetia.obs.skops.ioSwing;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog showing the column check-box panel. {@link #getValue()} tells the button that
 * closed it, "Validate" or "Cancel" ("" when closed otherwise).
 */
public class ColumnCheckBoxDialog extends JDialog {

	private static final long serialVersionUID = 6171326389957616094L;

	private String value = "";

	public ColumnCheckBoxDialog(JPanel columnCheckBoxPanel) {
		// The dialog has no owner frame. The panel fills the center, above the buttons.
		this(null, "Columns", "Validate", "Cancel");
		getContentPane().add(columnCheckBoxPanel, BorderLayout.CENTER);
	}

	/**
	 * A modal dialog with a row of buttons at its bottom, each closing it; the caller adds the
	 * panel above them.
	 */
	protected ColumnCheckBoxDialog(Frame owner, String title, String... commands) {
		// Modal: setVisible(true) blocks its caller until a button hides the dialog.
		super(owner, title, true);
		JPanel buttonPanel = new JPanel();
		for (String command : commands) {
			JButton button = new JButton(command);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A JButton's action command defaults to its text, so the value is the
					// button's label.
					value = e.getActionCommand();
					// Hidden, not disposed. The dialog can be shown again and keeps its value
					// until resetValue.
					setVisible(false);
				}
			}
					);
			buttonPanel.add(button);
		}
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * @return the command of the button that closed the dialog, "" when closed otherwise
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
