/*
 * Abstract binding whose one exposed view is a ConstraintLayout; it passes 0 local fields to
 * ViewDataBinding.
 */
package app.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.ViewDataBinding;

public abstract class LayoutBinding extends ViewDataBinding
{
	public final ConstraintLayout layout;
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public LayoutBinding(View root, ConstraintLayout layout)
	{
		super(root, 0);
		this.layout = layout;
	}
}
