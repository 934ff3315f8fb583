package ch.nortetia.obs.nsts.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small numeric helpers.
 */
public class Tools {

	private Tools() {
	}

	/**
	 * Cuts a number after some decimals, without rounding: (12.3456, 2) gives 12.34. NaN and
	 * infinities are returned as they are.
	 */
	public static double truncateDouble(double value, int decimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// BigDecimal.valueOf goes through the shortest decimal text, so 0.29 stays 0.29 instead of
		// 0.28999.... DOWN cuts towards zero: -12.3456 gives -12.34.
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.DOWN).doubleValue();
	}
}
