/*
 * Binding with no variables. executeBindings only clears mDirtyFlags under the lock, and
 * hasPendingBindings reports whether any bit is set.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import dralalia.app.R;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class LayoutBindingImpl extends LayoutBinding
{
	public static final SparseIntArray sViewsWithIds;
	static
	{
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.rl_newbie_item, 1);
		sViewsWithIds.put(R.id.pb_progress, 2);
		sViewsWithIds.put(R.id.splash_logo, 3);
	}

	/**
	 * Starts at 0 and nothing in this class sets a bit, so hasPendingBindings stays false unless
	 * other code writes this public field.
	 */
	public long mDirtyFlags;
	
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public LayoutBindingImpl(View root, ConstraintLayout layout)
	{
		super(root, layout);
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
		synchronized(this)
		{
			if(mDirtyFlags != 0) return true;
		}
		return false;
	}

}
