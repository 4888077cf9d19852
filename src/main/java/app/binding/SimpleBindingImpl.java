/*
 * Binding with no variables whose executeBindings only clears mDirtyFlags. hasPendingBindings
 * reports a set bit under the same lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import dralalia.app.R;

public final class SimpleBindingImpl extends SimpleBinding
{
	public static final SparseIntArray sViewsWithIds;
	static
	{
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.notify_perm_text, 1);
	}

	/**
	 * Starts at 0, and no code in this class raises a bit.
	 */
	public long mDirtyFlags;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public SimpleBindingImpl(View root, int localFieldCount)
	{
		super(root, localFieldCount);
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
