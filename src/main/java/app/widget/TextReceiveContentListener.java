/*
 * Inserts received clip items into a TextView's Editable text, except payloads from an input
 * method. Each item is coerced to plain or styled text depending on FLAG_CONVERT_TO_PLAIN_TEXT.
 * The first non-null item replaces the selection, and each later one is added after a newline at
 * the selection end. Returning null tells the caller that the whole payload was consumed.
 */
package app.widget;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

import static androidx.core.view.ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT;
import static androidx.core.view.ContentInfoCompat.SOURCE_INPUT_METHOD;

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
		// Payloads from an input method are returned unchanged.
		if (payload.getSource() == SOURCE_INPUT_METHOD) return payload;
		ClipData clip = payload.getClip();
		int flags = payload.getFlags();
		final TextView tv = (TextView)view;
		CharSequence clipText = null;
		// Precondition: the view's text must be Editable, or this cast throws ClassCastException.
		final Editable editable = (Editable) tv.getText();
		final Context context = tv.getContext();
		boolean didFirst = false;
		for (int i = 0; i < clip.getItemCount(); ++i)
		{
			// FLAG_CONVERT_TO_PLAIN_TEXT asks for plain text without styling spans
			clipText = (flags & FLAG_CONVERT_TO_PLAIN_TEXT) != 0
					? clip.getItemAt(i).coerceToText(context)
					: clip.getItemAt(i).coerceToStyledText(context);
			// Drops any spans left on the plain-text result by converting it to a String.
			if ((flags & FLAG_CONVERT_TO_PLAIN_TEXT) != 0 && clipText instanceof Spanned) clipText = clipText.toString();
			if (clipText != null)
			{
				if (!didFirst)
				{
					int start = Selection.getSelectionStart(editable);
					int end = Selection.getSelectionEnd(editable);
					// Orders start and end and clamps them at 0, since the selection calls return
					// -1 when there is no selection. For example, start 7 and end 3 replace the
					// range from 3 to 7.
					final int min = Math.max(0, Math.min(start, end));
					final int max = Math.max(0, Math.max(start, end));
					// Collapses the selection to a cursor at max before replacing, so later items
					// are placed relative to that cursor.
					Selection.setSelection(editable, max);
					editable.replace(min, max, clipText);
					didFirst = true;
				}
				else
				{
					// Each later item is preceded by a newline, both inserted at the current
					// selection end.
					editable.insert(Selection.getSelectionEnd(editable), "\n");
					editable.insert(Selection.getSelectionEnd(editable), clipText);
				}
			}
		}
		return null;
	}
}
