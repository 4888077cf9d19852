/*
 * Binding with no variables for a web view layout. executeBindings only clears mDirtyFlags, and
 * hasPendingBindings reads it under the same lock, so nothing is bound.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import dralalia.app.R;
import dralalia.app.ui.widget.DkWebView;

public final class WebViewBindingImpl extends WebViewBinding	
{
	public static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static
	{
		sViewsWithIds.put(R.id.pb_progress, 1);
		sViewsWithIds.put(R.id.wv_main, 2);
	}

	/**
	 * Starts at 0, and no code in this class raises a bit.
	 */
	public long mDirtyFlags;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public WebViewBindingImpl(View root, DkWebView webView)
	{
		super(root, webView);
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
