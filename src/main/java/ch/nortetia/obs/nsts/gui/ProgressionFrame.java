package ch.nortetia.obs.nsts.gui;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Singleton window showing the progress (0..100) of a long task, listening to the task's
 * "progress" property.
 */
public class ProgressionFrame extends JFrame implements PropertyChangeListener {

	private static ProgressionFrame instance;
	private JLabel informationLabel = new JLabel(" ");
	/**
	 * The range 0..100 matches the values a SwingWorker gives to its "progress" property.
	 */
	private JProgressBar progressBar = new JProgressBar(0, 100);

	private ProgressionFrame() {
		this.setTitle("Progression");
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.progressBar.setStringPainted(true);
		panel.add(this.informationLabel, BorderLayout.NORTH);
		panel.add(this.progressBar, BorderLayout.CENTER);
		this.add(panel);
		this.setSize(350, 100);
		this.setLocationRelativeTo(null);
	}

	/**
	 * Singleton getter.
	 * 
	 * @return newly created or existing instance
	 */
	public static ProgressionFrame getInstance() {
		if (instance == null) {
			instance = new ProgressionFrame();
		}
		return instance;
	}

	/**
	 * Puts the progress back to 0.
	 */
	public void resetProgression() {
		// The singleton keeps the last value of the previous task, so it is reset before a new
		// one.
		this.progressBar.setValue(0);
	}

	/**
	 * Sets the text shown above the progress bar.
	 * 
	 * @param information
	 *            name of the running task
	 */
	public void setInformation(String information) {
		this.informationLabel.setText(information);
	}

	/**
	 * Shows the task's "progress" value.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if ("progress".equals(event.getPropertyName())) {
			// The cast expects an Integer, as SwingWorker's setProgress fires; any other type
			// throws ClassCastException.
			this.progressBar.setValue((Integer) event.getNewValue());
		}
	}
}
