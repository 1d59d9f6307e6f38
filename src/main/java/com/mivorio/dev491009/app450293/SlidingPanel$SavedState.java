/*
 * View state holder that adds one int, savedValue, after the base class state when written to and
 * read from a Parcel.
 */
package com.mivorio.dev491009.app450293;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

// Class used for save and loading the state of View
class SlidingPanel$SavedState extends View.BaseSavedState {
	int savedValue;
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();

	private SlidingPanel$SavedState(Parcel in) {
		super(in);
		// Read after super(in) consumes the base state, matching the order in writeToParcel.
		this.savedValue = in.readInt();
	}

	/**
	 * Package-visible route to the private constructor; the byte is ignored.
	 */
	SlidingPanel$SavedState(Parcel in, byte unused) {
		this(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.savedValue);
	}
}
