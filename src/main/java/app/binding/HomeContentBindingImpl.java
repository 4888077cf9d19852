/*
 * Data binding for the included login content layout. It maps the layout's views by index and
 * checks that the header has its children. On each rebind it gives nine clickable views one shared
 * HomeClickListener and gives the two edit texts their text listeners. Bits in mDirtyFlags select
 * the work: 0x2 and 0x4 reassign click listeners, and 0x4 alone sets the text listeners.
 * HomeFragmentBindingImpl sets homeFragment and state here, raises 0x2 or 0x1, and requests the
 * rebind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import dralalia.app.R;
import dralalia.app.ui.frag.home.HomeFragment;
import dralalia.app.ui.widget.DkButton;
import dralalia.app.ui.widget.DkEditText;
import dralalia.app.ui.widget.DkTextView;
import dralalia.app.ui.widget.SnsButton;

import callback.ViewCallback;

import androidx.viewbinding.ViewBindings;

import adapters.BindingUtils;

public final class HomeContentBindingImpl extends HomeContentBinding
{
	public final ViewCallback callback1;
	public final ViewCallback callback2;
	
	/**
	 * Maps five layout ids to slots 12 to 16 of the bindings array. The private constructor reads
	 * slots 0 to 11 as the root and the bound views.
	 */
	public static final SparseIntArray sViewsWithIds;
	static
	{
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.login_header, 12);
		sViewsWithIds.put(R.id.login_form, 13);
		sViewsWithIds.put(R.id.login_divider, 14);
		sViewsWithIds.put(R.id.login_scroll, 15);
		sViewsWithIds.put(R.id.login_banner, 16);
	}

	public HomeClickListener clickListener;
	/**
	 * Starts at -1, so every bit is set and hasPendingBindings reports true until the constructor
	 * narrows it to 0x4.
	 */
	public long mDirtyFlags = -1L;
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public HomeContentBindingImpl(View root)
	{
		this(root, mapBindings(root, 17, null, sViewsWithIds));
	}

	private HomeContentBindingImpl(View root, Object[] bindings)
	{
		super(
			root,
			(DkTextView) bindings[4],
			(DkTextView) bindings[5],
			(DkButton)   bindings[6],
			(DkButton)   bindings[3],
			(DkTextView) bindings[7],
			(SnsButton)  bindings[11],
			(SnsButton)  bindings[9],
			(SnsButton)  bindings[8],
			(SnsButton)  bindings[10],
			(DkEditText) bindings[1],
			(DkEditText) bindings[2]
		);
		ImageView bannerView = (ImageView) bindings[16];
		Object form = bindings[13];
		if (form != null)
		{
			ConstraintLayout formLayout = (ConstraintLayout) form;
		}
		// The included header must contain both of its required child views
		Object header = bindings[12];
		checkHeader:
		{
			if (header != null)
			{
				View headerView = (View) header;
				// missingId names the child being checked, so the message reports the first absent
				// one: header_logo if the logo is missing, otherwise header_title.
				int missingId = R.id.header_logo;
				if ((ImageView) ViewBindings.findChildViewById(headerView, R.id.header_logo) != null)
				{
					RelativeLayout headerLayout = (RelativeLayout) headerView;
					missingId = R.id.header_title;
					if ((DkTextView) ViewBindings.findChildViewById(headerView, R.id.header_title) != null)
					{
						break checkHeader;
					}
				}
				// Reached only when the header exists but lacks a child. A null header skips the
				// check entirely.
				String resourceName = headerView.getResources().getResourceName(missingId);
				throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
			}
		}
		NestedScrollView scrollView = (NestedScrollView) bindings[15];
		View dividerView = (View) bindings[14];
		
		firstTextView   .setTag(null);
		secondTextView  .setTag(null);
		firstButton     .setTag(null);
		secondButton    .setTag(null);
		thirdTextView   .setTag(null);
		firstSnsButton  .setTag(null);
		secondSnsButton .setTag(null);
		thirdSnsButton  .setTag(null);
		fourthSnsButton .setTag(null);
		idEditText      .setTag(null);
		passwordEditText.setTag(null);
		((ConstraintLayout) bindings[0]).setTag(null);
		// Stores this binding on the root view so it can be looked up from there.
		setRootTag(root);
		// Callback id 2 serves passwordEditText and id 1 idEditText, so each id matches its edit
		// text's field number.
		this.callback1 = new ViewCallback(2, this);
		this.callback2 = new ViewCallback(1, this);
		synchronized (this) {
			// 0x4 schedules the first pass. It falls inside the 0x6 mask, so click listeners are
			// also assigned; while homeFragment is still null they are set to null.
			mDirtyFlags = 0x4L;
		}
		requestRebind();
	}
	
	


	@Override
	public final void executeBindings()
	{
		long dirtyFlags = 0;
		synchronized(this)
		{
			// Taking and clearing the flags under the lock keeps any bit set during this pass for
			// the next rebind.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}

		HomeFragment homeFragment = this.homeFragment;
		long fragmentDirty = (0x6L & dirtyFlags);

		HomeClickListener clickListener = null;

		if((fragmentDirty != 0) && (homeFragment != null))
		{
			// One listener is created lazily and then reused, with only its fragment updated.
			// Every bound view shares this instance.
			if((clickListener = this.clickListener) == null)
			{
				clickListener = new HomeClickListener(1);
				this.clickListener = clickListener;
			}
			clickListener.fragment = homeFragment;
		}
		// If a bit is dirty but homeFragment is null, clickListener stays null and the nine views
		// lose their listeners.
		if((fragmentDirty != 0))
		{
			this.firstTextView.setOnClickListener(clickListener);
			this.secondTextView.setOnClickListener(clickListener);
			this.firstButton.setOnClickListener(clickListener);
			this.secondButton.setOnClickListener(clickListener);
			this.thirdTextView.setOnClickListener(clickListener);
			this.firstSnsButton.setOnClickListener(clickListener);
			this.secondSnsButton.setOnClickListener(clickListener);
			this.thirdSnsButton.setOnClickListener(clickListener);
			this.fourthSnsButton.setOnClickListener(clickListener);
		}
		// The two callbacks are final and built in the constructor, so they are attached only on
		// the 0x4 pass.
		if((dirtyFlags & 0x4L) != 0)
		{
			BindingUtils.setTextListener(this.idEditText, callback2);
			BindingUtils.setTextListener(this.passwordEditText, callback1);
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
