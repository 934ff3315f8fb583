package ch.nortetia.obs.skops.ioSwing;

import java.awt.Color;

/**
 * Table cell value drawn as a colored cell (the group marks of the catalog table).
 */
public class ColorData {

	/**
	 * No equals is defined, so two ColorData of the same color are different values.
	 */
	private Color m_color;

	public ColorData(Color color) {
		this.m_color = color;
	}

	public Color getM_color() {
		return m_color;
	}
}
