// Stand-in for the data-binding runtime's DataBinderMapper: only the members this app's mappers use.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Turns an inflated layout into its binding. getDataBinder returns null for a layout the mapper
 * does not know.
 */
public abstract class DataBinderMapper
{
	/** The binding of the layout layoutId whose root view is view. */
	public abstract ViewDataBinding getDataBinder(View view, int layoutId);

	/** The binding of the layout layoutId whose roots (a merge) are views. */
	public abstract ViewDataBinding getDataBinder(View[] views, int layoutId);

	/** The mappers of the libraries this one builds on, asked after it. */
	public List<DataBinderMapper> collectDependencies()
	{
		return Collections.emptyList();
	}
}
