package layout;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the plain layout included with id 2131296529 in at_webview, fr_home and
 * fr_splash; it holds that layout's root view.
 */
public final class AppLog implements ViewBinding
{
	@NonNull
	private final View rootView;

	private AppLog(@NonNull View rootView)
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
	public static AppLog bind(View rootView)
	{
		if (rootView == null)
		{
			throw new NullPointerException("rootView");
		}
		return new AppLog(rootView);
	}
}
