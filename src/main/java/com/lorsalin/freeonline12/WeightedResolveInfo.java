/*
 * Pairs a ResolveInfo with a float weight so that candidates can be ranked, with the ResolveInfo
 * and resolver fixed at construction. Equality, hashing and ordering all depend on weight alone,
 * so entries for different apps with equal weights are equal and compare as 0.
 */
package com.lorsalin.freeonline12;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    public final ResolveInfo resolveInfo;
    public float weight;
    final ChooserDataModel resolver;

    public WeightedResolveInfo(ChooserDataModel resolver, ResolveInfo resolveInfo) {
        this.resolver = resolver;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Bit patterns make NaN equal to NaN but 0.0f unequal to -0.0f, unlike ==.
        if (java.lang.Float.floatToIntBits(this.weight) != java.lang.Float.floatToIntBits(((WeightedResolveInfo) obj).weight)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Matches equals, since both use only floatToIntBits of weight.
        return 31 + java.lang.Float.floatToIntBits(this.weight);
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append("resolveInfo:").append(this.resolveInfo.toString());
        // The BigDecimal of the double prints the exact binary value, e.g. 0.1f shows as
        // 0.100000001490116119384765625.
        stringBuilder.append("; weight:").append(new BigDecimal((double) this.weight));
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public final int compareTo(Object another) {
        // Subtracting this entry's bits from the other's sorts heavier entries first: with this at
        // 2.0 and the other at 1.0, bits(1.0) minus bits(2.0) is negative.
        return java.lang.Float.floatToIntBits(((WeightedResolveInfo) another).weight) - java.lang.Float.floatToIntBits(this.weight);
    }
}
