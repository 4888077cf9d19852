package includes;

/**
 * The table of data-binding layouts included in a layout: for the view in slot i, names[i] are the
 * included layouts' names, indexes[i] the slots their bindings take and layouts[i] their layout ids.
 */
public final class IncludedBindings
{
	public final String[][] names;
	public final int[][] indexes;
	public final int[][] layouts;

	///////////////////////////////////////////////////////////////////////////////////////////////

	public IncludedBindings(int bindingCount)
	{
		names = new String[bindingCount][];
		indexes = new int[bindingCount][];
		layouts = new int[bindingCount][];
	}
}
