/*
 * Immutable record of an activity component, a time and a float weight. Equality and hashing cover
 * all three fields, and toString gives a readable form for logging.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * Activity, time and weight of a use of that activity.
 */
public final class ActivityTimeWeight {
    public final ComponentName activity;
    public final long time;
    public final float weight;
    
    public ActivityTimeWeight(ComponentName activity, long time, float weight) {
        super();
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
    
    /**
     * The flattened name goes through ComponentName.unflattenFromString. A string it cannot parse
     * leaves activity null, and both equals and hashCode accept a null activity.
     */
    public ActivityTimeWeight(String flatName, long time, float weight) {
        this(ComponentName.unflattenFromString(flatName), time, weight);
    }
    
    @Override
    public final boolean equals(final Object obj) {
		boolean equals = false;
		if (this == obj) {
			equals = true;
		} else if (obj == null) {
		    equals = false;
		} else if (getClass() != obj.getClass()) {
			equals = false;
		} else {
			final ActivityTimeWeight other = (ActivityTimeWeight)obj;
			// Two null activities count as equal. A null activity and a non-null one never do.
			if (this.activity == null) {
				if (other.activity != null) {
					return false;
				}
			} else if (!this.activity.equals(other.activity)) {
				return false;
			}
			// Weight is compared by its bit pattern, as in hashCode. So NaN equals NaN, while 0.0f
			// and -0.0f differ.
			if (this.time != other.time) {
				equals = false;
			} else if (Float.floatToIntBits(this.weight) !=
					Float.floatToIntBits(other.weight)) {
				equals = false;
			} else {
				equals = true;
			}
		}
		return equals;
	}

    @Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.activity == null) ?
				0 : this.activity.hashCode());
		// Folds the 64-bit time into 32 bits by xoring its high and low halves. For example, time
		// 0x100000001 gives 1 ^ 1 = 0.
		result = prime * result + (int)(this.time ^ (this.time >>> 32));
		result = prime * result + Float.floatToIntBits(
				this.weight);
		return result;
	}

	@Override
    public final String toString() {
    	final StringBuilder sb = new StringBuilder();
    	sb.append("[");
    	sb.append("; activity:").append(activity);
    	sb.append("; time:").append(time);
    	// BigDecimal prints the float's exact binary value, so 0.1f shows as
    	// 0.100000001490116119384765625. A NaN or infinite weight makes this constructor throw
    	// NumberFormatException.
    	sb.append("; weight:").append(new BigDecimal(weight));
    	sb.append("]");
    	return sb.toString();
    }
}
