/*
 * Keeps modal option pane dialogs from blocking a test. autoClose starts a daemon thread that
 * queues closeAll on the event thread every 50 ms. closeAll records the message of each showing
 * JDialog that holds a JOptionPane, then disposes that dialog.
 */
package ch.nortetia.obs.nsts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: closes the modal message dialogs that LogWriter opens and keeps their messages.
 */
public final class Dialogs {

	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	private static Thread closer;

	private Dialogs() {
	}

	/** Starts closing every modal option pane dialog as soon as it shows. */
	public static synchronized void autoClose() {
		// A second call leaves the running thread alone, so only one closer exists.
		if (closer != null) {
			return;
		}
		closer = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
				// The window walk runs on the event thread, where Swing components are meant to be
				// touched.
				SwingUtilities.invokeLater(Dialogs::closeAll);
			}
		});
		closer.setDaemon(true);
		closer.start();
	}

	private static void closeAll() {
		for (Window window : Window.getWindows()) {
			JOptionPane pane = window instanceof JDialog && window.isShowing() ? find((JDialog) window) : null;
			if (pane != null) {
				// The list is synchronized because tests read it from their own thread.
				messages.add(String.valueOf(pane.getMessage()));
				window.dispose();
			}
		}
	}

	private static JOptionPane find(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JOptionPane) {
				return (JOptionPane) component;
			}
			// The search goes depth-first because the pane sits nested under the dialog's root
			// pane.
			if (component instanceof Container) {
				JOptionPane pane = find((Container) component);
				if (pane != null) {
					return pane;
				}
			}
		}
		return null;
	}
}
