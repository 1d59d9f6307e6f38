/*
 * Holds a component name, a time and a float weight in final fields, compared by value. equals and
 * hashCode use the same three fields, so equal objects always hash alike; toString gives a
 * bracketed debug form.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight
{
    public final ComponentName activity;
    public final long time;
    public final float weight;

    public ActivityTimeWeight(ComponentName activity, long time, float weight)
    {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    public ActivityTimeWeight(String activity, long time, float weight)
    {
        // If the string does not parse, activity is null; equals and hashCode both treat null as a
        // value of its own.
        this(ComponentName.unflattenFromString(activity), time, weight);
    }

    @Override
    public final boolean equals(Object o)
    {
	if (this == o) return true;
	if (o == null) return false;
	if (getClass() != o.getClass()) return false;
	ActivityTimeWeight other = (ActivityTimeWeight) o;
	if (activity == null)
	{
	    if (other.activity != null) return false;
	}
	else if (!activity.equals(other.activity)) return false;
	if (time != other.time)
	    return false;
	// Comparing bit patterns makes NaN equal to itself and tells 0.0f from -0.0f, which keeps
	// equals consistent with hashCode.
	if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
	    return false;
	return true;
    }

    @Override
    public final int hashCode()
    {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((activity == null) ? 0 : activity.hashCode());
	// XOR with the upper 32 bits lets both halves of the long time affect the int hash.
	result = prime * result + (int) (time ^ (time >>> 32));
	result = prime * result + Float.floatToIntBits(weight);
	return result;
    }

    @Override
    public final String toString()
    {
	StringBuilder builder = new StringBuilder();
	builder.append("["); //$NON-NLS-1$
	builder.append("; activity:"); //$NON-NLS-1$
	builder.append(activity);
	builder.append("; time:"); //$NON-NLS-1$
	builder.append(time);
	builder.append("; weight:"); //$NON-NLS-1$
	// BigDecimal prints the float's exact binary value, so 0.1f appears as
	// 0.100000001490116119384765625.
	// NaN and the infinities have no BigDecimal value, so they print as plain floats.
	if (Float.isNaN(weight) || Float.isInfinite(weight))
	    builder.append(weight);
	else
	    builder.append(new BigDecimal(weight));
	builder.append("]"); //$NON-NLS-1$
	return builder.toString();
    }
}
