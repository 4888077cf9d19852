package includes;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * One class in two roles. Built with a slot count it is the table of data-binding layouts included
 * in a layout: for the view in slot i, names[i] are the included layouts' names, indexes[i] the
 * slots their bindings take and layouts[i] their layout ids. Built with views it is the binding of
 * the two-button dialog layout (root, negative and positive buttons, message).
 */
public final class IncludedBindings
{
	public final String[][] names;
	public final int[][] indexes;
	public final int[][] layouts;

	public final RelativeLayout rootView;
	public final View negativeButton;
	public final View positiveButton;
	public final View messageView;

	///////////////////////////////////////////////////////////////////////////////////////////////

	public IncludedBindings(int bindingCount)
	{
		names = new String[bindingCount][];
		indexes = new int[bindingCount][];
		layouts = new int[bindingCount][];
		rootView = null;
		negativeButton = null;
		positiveButton = null;
		messageView = null;
	}

	public IncludedBindings(RelativeLayout rootView, View negativeButton, View positiveButton, View messageView)
	{
		names = null;
		indexes = null;
		layouts = null;
		this.rootView = rootView;
		this.negativeButton = negativeButton;
		this.positiveButton = positiveButton;
		this.messageView = messageView;
	}
}
