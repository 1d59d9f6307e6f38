/*
 * The Parcelable.Creator for SlidingPanel$SavedState. createFromParcel reads one state from the
 * parcel, and newArray gives a typed array for reading arrays of states.
 */
package com.mivorio.dev491009.app450293;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SlidingPanel$SavedState from its parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel in) {
		return new SlidingPanel$SavedState(in, (byte)0);
	}

	@Override
	public Object[] newArray(int size) {
		return new SlidingPanel$SavedState[size];
	}
}
