package ch.nortetia.obs.nsts.gui;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.LegendItemSource;

/**
 * Legend of the XTC chart of the given index: 0 efficiency, 1 object, 2 sky, 3 total counts, 4 SNR.
 */
public class CustomLegend implements LegendItemSource {

	private static final String[] LABELS = { "Total efficiency at the order centre",
			"Object counts per pixel at the order centre", "Sky counts per pixel at the order centre",
			"Object + sky counts per pixel at the order centre", "SNR per pixel at the order centre" };
	private int index;

	/**
	 * @param index
	 *            the chart, 0..4 in tab order
	 */
	public CustomLegend(int index) {
		this.index = index;
	}

	@Override
	public LegendItemCollection getLegendItems() {
		LegendItemCollection items = new LegendItemCollection();
		// Maps the chart to its line style: 0 efficiency to 0, 4 SNR to 2, and 1 to 3 (counts) to
		// 1. An index outside 0..4 throws.
		items.add(new LegendItem(LABELS[index], LineRenderer.COLORS[index == 0 ? 0 : index == 4 ? 2 : 1]));
		return items;
	}
}
