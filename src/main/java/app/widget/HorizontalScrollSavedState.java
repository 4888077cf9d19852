/*
 * View saved state that adds a scroll position to the superclass state. writeToParcel writes it as
 * one int after the superclass data, so a reader must take that int after the superclass part.
 * CREATOR is a SavedStateCreator built with argument 2.
 */
package app.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import creators.SavedStateCreator;

public final class HorizontalScrollSavedState extends View.BaseSavedState
{
	public static final Parcelable.Creator<HorizontalScrollSavedState> CREATOR = new SavedStateCreator(2);
	public int scrollPosition;
	
	///////////////////////////////////////////////////////////////////////////////////////
	
	public HorizontalScrollSavedState(Parcel source)
	{
		super(source);
	}

	public HorizontalScrollSavedState(Parcelable superState)
	{
		super(superState);
	}
	
	
	@Override
	public final void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeInt(this.scrollPosition);
	}
	
	
	@Override
	public final String toString()
	{
		return "HorizontalScrollView.SavedState" +
				'{' +
				Integer.toHexString(System.identityHashCode(this)) +
				" scrollPosition=" +
				this.scrollPosition +
				'}';
	}
}
