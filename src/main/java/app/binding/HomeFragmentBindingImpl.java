/*
 * Binding for the home fragment layout that forwards its variables to the included content
 * binding. executeBindings takes and clears mDirtyFlags and gives the three buttons a shared
 * HomeClickListener of type 0. It copies homeFragment and state into the content binding with its
 * bits 0x2 and 0x1, then runs the child's pending work immediately.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import dralalia.app.R;
import dralalia.app.ui.frag.home.HomeFragment;
import dralalia.app.ui.widget.DkWebView;

import login.LoginViewModel;

import includes.IncludedBindings;

public final class HomeFragmentBindingImpl extends HomeFragmentBinding
{
	/**
	 * Slot 0 records the single include: tag inc_login at bindings index 5, inflated from
	 * R.layout.inc_login.
	 */
	public static final IncludedBindings includes;
	static
	{
		includes = new IncludedBindings(5);
		String[]   incTags = {"inc_login"};
		int[]      incIds  = {5};
		int[]      incView = {R.layout.inc_login};
		includes.names[0] = incTags;
		includes.indexes[0] = incIds;
		includes.layouts[0] = incView;
	}
	public static final SparseIntArray sViewsWithIds;
	static
	{
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.pb_progress, 4);
		sViewsWithIds.put(R.id.wv_main, 6);
	}

	public HomeClickListener clickListener;
	public long mDirtyFlags;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public HomeFragmentBindingImpl(View root, Button firstButton, Button secondButton, Button thirdButton, HomeContentBinding includedLayout, DkWebView webView)
	{
		super(root, firstButton, secondButton, thirdButton, includedLayout, webView);
	}

	
	
	@Override
	public final void executeBindings()
	{
		long dirtyFlags = 0;
		synchronized(this)
		{
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}

		LoginViewModel state = this.state;
		HomeFragment home = this.homeFragment;
		// 0x8 is the full-pass bit and sits in both masks, while 0x2 marks state and 0x4 the
		// fragment. For example, after invalidateAll the flags are 0x8, giving stateDirty 8 and
		// fragmentDirty 8, so both branches run.
		long stateDirty    = (0xa & dirtyFlags);
		long fragmentDirty = (0xc & dirtyFlags);

		HomeClickListener clickListener = null;
		
		if((fragmentDirty != 0) && (home != null))
		{
			if((clickListener = this.clickListener) == null)
			{
				clickListener = new HomeClickListener(0);
				this.clickListener = clickListener;
			}
			clickListener.fragment = home;
		}
		if((fragmentDirty != 0))
		{
			this.firstButton .setOnClickListener(clickListener);
			this.secondButton.setOnClickListener(clickListener);
			this.thirdButton .setOnClickListener(clickListener);
			HomeContentBindingImpl content = (HomeContentBindingImpl)this.includedLayout;
			content.homeFragment = home;
			// Raising the child's 0x2 bit before requestRebind makes its next executeBindings
			// reassign its click listeners.
			synchronized(content) { content.mDirtyFlags |= 0x2L; }
			synchronized(content) { }
			content.requestRebind();
		}
		if((stateDirty != 0))
		{
			HomeContentBindingImpl content = (HomeContentBindingImpl)this.includedLayout;
			content.state = state;
			synchronized(content) { content.mDirtyFlags |= 0x1L; }
			synchronized(content) { }
			content.requestRebind();
		}
		
		// Runs the child's pending bindings within this pass, so the content views are current
		// when this method returns.
		this.includedLayout.executePendingBindings();
	}


	
	@Override
	public final boolean hasPendingBindings()
	{
		synchronized (this) {
			if(mDirtyFlags != 0)  return true;
		}
		// The included binding is driven by this one, so its pending work counts as pending here
		// too.
		if(includedLayout.hasPendingBindings()) return true;
		return false;
	}

	


	public final void invalidateAll()
	{
		// 0x8 makes the next pass take both the state and fragment branches. The child is reset to
		// 0x4, its full-pass bit.
		synchronized (this) { mDirtyFlags = 0x8; }
		HomeContentBindingImpl content = (HomeContentBindingImpl) this.includedLayout;
		synchronized (content) { content.mDirtyFlags = 0x4L; }
		content.requestRebind();
		requestRebind();
	}



}
