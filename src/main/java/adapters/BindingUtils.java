package adapters;

import android.widget.TextView;

import app.text.InputWatcher;
import callback.ViewCallback;

/** Binding adapters used by the generated bindings. */
public final class BindingUtils
{
	private BindingUtils() {}

	/** Hands every text change of view to callback through an InputWatcher. */
	public static void setTextListener(TextView view, ViewCallback callback)
	{
		view.addTextChangedListener(new InputWatcher(callback));
	}
}
