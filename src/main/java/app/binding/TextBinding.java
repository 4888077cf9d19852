/*
 * Abstract binding that exposes a single TextView and passes 0 local fields to ViewDataBinding.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TextBinding extends ViewDataBinding
{
	public final TextView textView;
	
	///////////////////////////////////////////////////////////////////////////////////////////

	public TextBinding(View root, TextView textView)
	{
		super(root, 0);
		this.textView = textView;
	}
}
