// Stand-in for the data-binding runtime's ViewDataBinding: only the members this app's bindings call.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import includes.IncludedBindings;

/**
 * Base of the generated bindings in app.binding. A binding holds its root view; changes mark dirty
 * flags in the subclass and requestRebind posts one executePendingBindings to the main thread.
 */
public abstract class ViewDataBinding implements ViewBinding
{
	/** Tag key under which a bound root view keeps its binding. */
	public static final int ROOT_TAG_ID = dralalia.app.R.id.dataBinding;

	private static final String LAYOUT_TAG_PREFIX = "layout/";
	private static final String BINDING_TAG_PREFIX = "binding_";
	private static Handler sMainHandler;

	private final View mRoot;
	/** Set on an included binding: the binding of the layout that includes it. */
	public ViewDataBinding mContainingBinding;
	private boolean mPendingRebind;
	private final Runnable mRebindRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized (ViewDataBinding.this) { mPendingRebind = false; }
			executePendingBindings();
		}
	};

	/**
	 * localFieldCount is the number of observable fields of the generated binding; this stand-in
	 * observes none, so it is only accepted.
	 */
	protected ViewDataBinding(View root, int localFieldCount)
	{
		mRoot = root;
	}

	/** Writes the pending changes to the views. */
	public abstract void executeBindings();

	/** Whether a change waits for executeBindings. */
	public abstract boolean hasPendingBindings();

	@NonNull
	@Override
	public View getRoot()
	{
		return mRoot;
	}

	/** Runs executeBindings now if anything is pending. */
	public void executePendingBindings()
	{
		if (hasPendingBindings()) executeBindings();
	}

	/**
	 * Schedules one executePendingBindings on the main thread; an included binding asks the binding
	 * that contains it, whose pass runs the included one too.
	 */
	public void requestRebind()
	{
		if (mContainingBinding != null)
		{
			mContainingBinding.requestRebind();
			return;
		}
		synchronized (this)
		{
			if (mPendingRebind) return;
			mPendingRebind = true;
		}
		synchronized (ViewDataBinding.class)
		{
			if (sMainHandler == null) sMainHandler = new Handler(Looper.getMainLooper());
		}
		sMainHandler.post(mRebindRunnable);
	}

	/** Marks the root view as bound by this binding. */
	public void setRootTag(View view)
	{
		view.setTag(ROOT_TAG_ID, this);
	}

	/**
	 * Walks the view tree under root and returns numBindings slots: a view tagged
	 * {@code layout/<name>_N} (the root) or {@code binding_N} goes to slot N, a view whose id is a key
	 * of viewsWithIds goes to the mapped slot, and a view tagged {@code layout/<name>_0} that
	 * includes lists under the slot of its nearest slotted ancestor is bound through the mapper, its
	 * binding going to the include's slot. Views of other bindings are not entered.
	 */
	public static Object[] mapBindings(View root, int numBindings, IncludedBindings includes, SparseIntArray viewsWithIds)
	{
		Object[] bindings = new Object[numBindings];
		mapBindings(root, bindings, includes, viewsWithIds, true, -1);
		return bindings;
	}

	private static void mapBindings(View view, Object[] bindings, IncludedBindings includes, SparseIntArray viewsWithIds, boolean isRoot, int ownerIndex)
	{
		if (!isRoot && view.getTag(ROOT_TAG_ID) instanceof ViewDataBinding) return;
		Object tag = view.getTag();
		String tagText = tag instanceof String ? (String) tag : null;
		int index = -1;
		if (tagText != null && tagText.startsWith(LAYOUT_TAG_PREFIX))
		{
			if (!isRoot)
			{
				// The root of another layout: bound through the mapper when it is one of our includes
				String name = tagText.substring(LAYOUT_TAG_PREFIX.length(), Math.max(LAYOUT_TAG_PREFIX.length(), tagText.lastIndexOf('_')));
				int include = includeIndex(includes, ownerIndex, name);
				if (include >= 0)
				{
					int slot = includes.indexes[ownerIndex][include];
					if (bindings[slot] == null) bindings[slot] = DataBindingUtil.bind(view, includes.layouts[ownerIndex][include]);
					return;
				}
				storeById(view, bindings, viewsWithIds);
				return;
			}
			index = parseIndex(tagText, tagText.lastIndexOf('_') + 1);
		}
		else if (tagText != null && tagText.startsWith(BINDING_TAG_PREFIX))
		{
			index = parseIndex(tagText, BINDING_TAG_PREFIX.length());
		}
		if (index >= 0 && index < bindings.length)
		{
			if (bindings[index] == null) bindings[index] = view;
		}
		else
		{
			index = storeById(view, bindings, viewsWithIds);
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			int owner = index >= 0 ? index : ownerIndex;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				mapBindings(group.getChildAt(i), bindings, includes, viewsWithIds, false, owner);
			}
		}
	}

	/** Puts view in the slot its id maps to; returns that slot or -1. */
	private static int storeById(View view, Object[] bindings, SparseIntArray viewsWithIds)
	{
		int id = view.getId();
		if (viewsWithIds == null || id == View.NO_ID) return -1;
		int slot = viewsWithIds.get(id, -1);
		if (slot < 0 || slot >= bindings.length) return -1;
		if (bindings[slot] == null) bindings[slot] = view;
		return slot;
	}

	/** Position of the include called name among those under slot ownerIndex, or -1. */
	private static int includeIndex(IncludedBindings includes, int ownerIndex, String name)
	{
		if (includes == null || ownerIndex < 0 || ownerIndex >= includes.names.length) return -1;
		String[] names = includes.names[ownerIndex];
		if (names == null) return -1;
		for (int i = 0; i < names.length; i++)
		{
			if (name.equals(names[i])) return i;
		}
		return -1;
	}

	private static int parseIndex(String text, int start)
	{
		try
		{
			return Integer.parseInt(text.substring(start));
		}
		catch (NumberFormatException | IndexOutOfBoundsException e)
		{
			return -1;
		}
	}
}
