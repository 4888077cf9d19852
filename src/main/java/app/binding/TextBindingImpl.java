/*
 * Binding with no variables for a layout with one TextView. executeBindings only clears
 * mDirtyFlags, and hasPendingBindings reads it under the same lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import dralalia.app.R;

public final class TextBindingImpl extends TextBinding
{
	public static final SparseIntArray sViewsWithIds;
	static
	{
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.tutorial_text, 1);
	}

	/**
	 * Starts at 0, and no code in this class raises a bit.
	 */
	public long mDirtyFlags;
	
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public TextBindingImpl(View root, TextView textView)
	{
		super(root, textView);
	}

	
	@Override
	public final void executeBindings()
	{
		synchronized(this)
		{
			mDirtyFlags = 0;
		}
	}

	
	
	@Override
	public final boolean hasPendingBindings()
	{
		synchronized (this)
		{
			if(mDirtyFlags != 0) return true;
		}
		return false;
	}
}
