package ch.nortetia.obs.skops.gui;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Singleton log book frame of the catalog tool: the messages of the catalog reading.
 */
public class LogMessagesFrame extends JFrame {

	private static final long serialVersionUID = 4526803151766424171L;

	private static LogMessagesFrame instance;

	private JTextArea textArea = new JTextArea(20, 60);

	private LogMessagesFrame() {
		super("Log Book");
		textArea.setEditable(false);
		getContentPane().add(new JScrollPane(textArea));
		pack();
	}

	/**
	 * Singleton getter
	 * @return newly created or existing instance
	 */
	public static LogMessagesFrame getInstance() {
		// Created on first use and never shown here. Every caller shares this one frame and its
		// text.
		if (instance == null) {
			instance = new LogMessagesFrame();
		}
		return instance;
	}

	/**
	 * Appends a line to the log book.
	 */
	public void addMessage(String message) {
		// Each message becomes one line. A message with its own newlines spans several lines.
		textArea.append(message + "\n");
	}
}
