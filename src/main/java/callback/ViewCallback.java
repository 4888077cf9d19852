package callback;

/**
 * A text-change callback of a binding: type is the callback id (1 user id field, 2 password field)
 * and binding the binding whose view model receives the text (see app.text.InputWatcher).
 */
public final class ViewCallback
{
	public final int type;
	public final Object binding;

	public ViewCallback(int type, Object binding)
	{
		this.type = type;
		this.binding = binding;
	}
}
