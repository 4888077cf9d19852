package layout;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of inc_progress, the plain layout included as pb_progress in at_webview, fr_home
 * and fr_splash; it holds that layout's root view.
 */
public final class IncProgressBinding implements ViewBinding
{
	@NonNull
	private final View rootView;

	private IncProgressBinding(@NonNull View rootView)
	{
		this.rootView = rootView;
	}

	@NonNull
	@Override
	public View getRoot()
	{
		return rootView;
	}

	@NonNull
	public static IncProgressBinding bind(View rootView)
	{
		if (rootView == null)
		{
			throw new NullPointerException("rootView");
		}
		return new IncProgressBinding(rootView);
	}
}
