package app.widget;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public final class TextReceiveContentListener implements OnReceiveContentListener
{
	@Override
	public final ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload)
	{
		if (Log.isLoggable("ReceiveContent", Log.DEBUG)) Log.d("ReceiveContent", "onReceive: " + payload);
		ContentInfoCompat itemSelector = payload;
		// Payloads from source 2 are returned unchanged.
		if (itemSelector.getSource() == 2) return payload;
		ClipData clip = itemSelector.getClip();
		int flags = itemSelector.getFlags();
		final TextView tv = (TextView)view;
		CharSequence clipText = null;
		final Editable editable = (Editable) tv.getText();
		final Context context = tv.getContext();
		boolean didFirst = false;
		for (int i = 0; i < clip.getItemCount(); ++i)
		{
			// Flag 1 asks for plain text without styling spans
			clipText = (flags & 1) != 0
					? clip.getItemAt(i).coerceToText(context)
					: clip.getItemAt(i).coerceToStyledText(context);
			if ((flags & 1) != 0 && clipText instanceof Spanned) clipText = clipText.toString();
			if (clipText != null)
			{
				if (!didFirst)
				{
					int start = Selection.getSelectionStart(editable);
					int end = Selection.getSelectionEnd(editable);
					// Negative bounds become 0 and a reversed selection is reordered, so replace
					// always gets min <= max.
					final int min = Math.max(0, Math.min(start, end));
					final int max = Math.max(0, Math.max(start, end));
					// Collapsing to max leaves the cursor after the inserted text, so later items
					// follow it.
					Selection.setSelection(editable, max);
					editable.replace(min, max, clipText);
					didFirst = true;
				}
				else
				{
					// Each item after the first goes on a new line at the cursor.
					editable.insert(Selection.getSelectionEnd(editable), "\n");
					editable.insert(Selection.getSelectionEnd(editable), clipText);
				}
			}
		}
		return null;
	}
}
