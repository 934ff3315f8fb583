package ch.nortetia.obs.skops.ioSwing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Makes a long menu scrollable: its popup shows a window of its items between an up and a down
 * arrow item, and resting the mouse on an arrow moves the window by one item per interval.
 */
public class MenuScroller {

	private JPopupMenu popupMenu;

	private Component[] items;

	private int scrollCount;

	private int firstIndex = 0;

	private JMenuItem upItem;

	private JMenuItem downItem;

	/**
	 * Makes the menu, whose items are all added, show scrollCount items at a time when it has more.
	 * 
	 * @param interval
	 *            milliseconds between two scroll steps
	 */
	public static void setScrollerFor(JMenu menu, int scrollCount, int interval) {
		// No reference is kept. The arrow items' listeners refer to the scroller and keep it
		// reachable.
		new MenuScroller(menu, scrollCount, interval);
	}

	private MenuScroller(JMenu menu, int scrollCount, int interval) {
		this.popupMenu = menu.getPopupMenu();
		// A snapshot: items added to the menu later are dropped by the first refresh.
		this.items = popupMenu.getComponents();
		this.scrollCount = scrollCount;
		// A menu with at most scrollCount items is left untouched, with no arrows.
		if (items.length > scrollCount) {
			upItem = createArrowItem("\u25B2", -1, interval);
			downItem = createArrowItem("\u25BC", 1, interval);
			refresh();
		}
	}

	private JMenuItem createArrowItem(String text, final int step, int interval) {
		final JMenuItem arrowItem = new JMenuItem(text);
		final Timer timer = new Timer(interval, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clamped to 0..items.length - scrollCount. For example, with 30 items and 10
				// shown, the first index stays within 0..20.
				firstIndex = Math.max(0, Math.min(items.length - scrollCount, firstIndex + step));
				refresh();
			}
		}
				);
		arrowItem.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Armed while the mouse rests on the item. The timer repeats until the item is
				// disarmed.
				if (arrowItem.isArmed()) {
					timer.start();
				} else {
					timer.stop();
				}
			}
		}
				);
		return arrowItem;
	}

	private void refresh() {
		popupMenu.removeAll();
		popupMenu.add(upItem);
		// Shows items firstIndex to firstIndex + scrollCount - 1, e.g. 5..14 for a first index of
		// 5 and 10 shown.
		for (int i = firstIndex ; i < firstIndex + scrollCount ; i++) {
			popupMenu.add(items[i]);
		}
		popupMenu.add(downItem);
		popupMenu.pack();
	}
}
