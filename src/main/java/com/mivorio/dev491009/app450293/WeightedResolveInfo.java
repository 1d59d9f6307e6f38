/*
 * Pairs a ResolveInfo with a mutable weight for an ActivityChooserModel. Ordering, equality and
 * hashing all depend on weight alone. As a result, two entries for different activities with the
 * same weight are equal, and sorting puts higher weights first.
 */
package com.mivorio.dev491009.app450293;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
	public final ResolveInfo resolveInfo;
	public float weight;
	final ActivityChooserModel owner;

	public WeightedResolveInfo(final ActivityChooserModel acm, final ResolveInfo ri) {
		owner = acm;
		resolveInfo = ri;
	}

	@Override
	public final int compareTo(final Object another) {
		final WeightedResolveInfo other;

		other = (WeightedResolveInfo) another;
		// Subtracts this weight's bits from the other's, so for non-negative weights larger sorts
		// first: comparing 1.0 with 2.0 gives a positive result, placing 1.0 after 2.0.
		return Float.floatToIntBits(other.weight) - Float.floatToIntBits(weight);
	}

	@Override
	public final boolean equals(final Object obj) {
		boolean flag = true;

		if (this != obj) {
			if (obj == null) {
				flag = false;
			} else if (getClass() != obj.getClass()) {
				flag = false;
			} else {
				final WeightedResolveInfo other;

				other = (WeightedResolveInfo) obj;
				if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
					flag = false;
				}
			}
		}
		return flag;
	}

	@Override
	public final int hashCode() {
		// Uses the same bits as equals, so equal objects always share a hash.
		return Float.floatToIntBits(weight) + 31;
	}

	@Override
	public final String toString() {
		final StringBuilder stringbuilder;

		stringbuilder = new StringBuilder();
		stringbuilder.append("[");
		stringbuilder.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the exact binary value, e.g. 0.1f shows as
		// 0.100000001490116119384765625.
		stringbuilder.append("; weight:").append(new BigDecimal(weight));
		stringbuilder.append("]");
		return stringbuilder.toString();
	}
}
