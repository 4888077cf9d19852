package lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a popup that AutoScrollListener scrolls; it uses only ListView's own members.
 */
public class PopupListView extends ListView
{
	public PopupListView(Context context)
	{
		super(context);
	}

	public PopupListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
