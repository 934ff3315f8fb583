package ch.nortetia.obs.nsts.gui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Singleton window showing the log lines of the session, errors in red and warnings in orange.
 */
public class LogDisplay extends JFrame {

	private static LogDisplay instance;
	private JTextPane textPane = new JTextPane();

	/**
	 * Built hidden; the frame is shown on demand.
	 */
	private LogDisplay() {
		this.setTitle("Logs");
		this.textPane.setEditable(false);
		this.add(new JScrollPane(this.textPane));
		this.setSize(new Dimension(600, 400));
	}

	/**
	 * Singleton getter.
	 * 
	 * @return newly created or existing instance
	 */
	public static LogDisplay getInstance() {
		if (instance == null) {
			instance = new LogDisplay();
		}
		return instance;
	}

	/**
	 * Adds an error line.
	 * 
	 * @param message
	 *            line to add
	 */
	public void addErrorMessage(String message) {
		addMessage(message, Color.RED);
	}

	/**
	 * Adds a warning line.
	 * 
	 * @param message
	 *            line to add
	 */
	public void addWarningMessage(String message) {
		addMessage(message, Color.ORANGE.darker());
	}

	/**
	 * Adds an information line.
	 * 
	 * @param message
	 *            line to add
	 */
	public void addInformationMessage(String message) {
		addMessage(message, Color.BLACK);
	}

	private void addMessage(String message, Color color) {
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		// Each message gets its own attribute set, so every line keeps the colour it was added
		// with.
		StyleConstants.setForeground(attributes, color);
		StyledDocument document = this.textPane.getStyledDocument();
		try {
			// Text is appended as given, with no line break added, so each message has to end with
			// its own.
			document.insertString(document.getLength(), message, attributes);
		} catch (BadLocationException e) {
			// The end of the document is always a valid location.
		}
	}
}
