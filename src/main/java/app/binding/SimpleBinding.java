/*
 * Abstract binding with no view fields that passes localFieldCount straight to ViewDataBinding.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class SimpleBinding extends ViewDataBinding
{
	public SimpleBinding(View root, int localFieldCount) { super(root, localFieldCount); }
}
