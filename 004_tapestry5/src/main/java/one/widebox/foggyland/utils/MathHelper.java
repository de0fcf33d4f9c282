/*
 * Adds up Integer or BigDecimal values, skipping nulls; passing no values gives zero.
 */
package one.widebox.foggyland.utils;

import java.math.BigDecimal;

/** Sums that count a null value as zero. */
public class MathHelper {

	public static Integer sum(Integer... values) {
		int sum = 0;
		for (Integer value : values) {
			if (value != null) {
				// The int sum wraps around on overflow, e.g. Integer.MAX_VALUE plus 1 gives
				// Integer.MIN_VALUE.
				sum += value;
			}
		}
		return sum;
	}

	public static BigDecimal sum(BigDecimal... values) {
		BigDecimal sum = BigDecimal.ZERO;
		for (BigDecimal value : values) {
			if (value != null) {
				sum = sum.add(value);
			}
		}
		return sum;
	}
}
