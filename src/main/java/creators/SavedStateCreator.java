package creators;

import android.os.Parcel;
import android.os.Parcelable;

import app.widget.HorizontalScrollSavedState;

/**
 * Creator of HorizontalScrollSavedState (kind 2, as its CREATOR passes): reads the superclass
 * state, then the scroll position, in the order writeToParcel wrote them.
 */
public final class SavedStateCreator implements Parcelable.Creator<HorizontalScrollSavedState>
{
	public final int kind;

	public SavedStateCreator(int kind)
	{
		this.kind = kind;
	}

	@Override
	public HorizontalScrollSavedState createFromParcel(Parcel source)
	{
		final HorizontalScrollSavedState state = new HorizontalScrollSavedState(source);
		state.scrollPosition = source.readInt();
		return state;
	}

	@Override
	public HorizontalScrollSavedState[] newArray(int size)
	{
		return new HorizontalScrollSavedState[size];
	}
}
