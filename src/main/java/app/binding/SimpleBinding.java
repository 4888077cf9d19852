package app.binding;

import android.view.View;

import databinding.BindingBase;

public abstract class SimpleBinding extends BindingBase
{
	/**
	 * The caller picks the local field count, unlike the fixed-count bindings.
	 */
	public SimpleBinding(View root, int localFieldCount) { super(root, localFieldCount); }
}
