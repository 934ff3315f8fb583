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
		super((Frame) null, "Columns", true);
		getContentPane().add(columnCheckBoxPanel, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		for (String command : new String[] { "Validate", "Cancel" }) {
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
	 * @return "Validate" or "Cancel" after the dialog closed on that button, else ""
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
