package ch.nortetia.obs.nsts.gui;

import java.awt.BasicStroke;
import java.awt.Color;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Line renderer of the XTC charts: style 0 efficiency, 1 counts, 2 SNR.
 */
public class LineRenderer extends XYLineAndShapeRenderer {

	/** Colour of each style, also used by {@link CustomLegend}. */
	static final Color[] COLORS = { Color.BLUE, Color.RED, new Color(0, 128, 0) };

	/**
	 * @param dataset
	 *            the series to draw, each as a line in the colour of the style
	 * @param style
	 *            0 efficiency, 1 counts, 2 SNR
	 */
	public LineRenderer(XYSeriesCollection dataset, int style) {
		// Lines drawn, no shapes at the data points.
		super(true, false);
		// Only series present at construction get the style's colour and the 2-pixel stroke;
		// series added later keep the defaults.
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			setSeriesPaint(i, COLORS[style]);
			setSeriesStroke(i, new BasicStroke(2f));
		}
	}
}
