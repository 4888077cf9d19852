/*
 * Abstract binding that exposes a single DkWebView and passes 0 local fields to ViewDataBinding.
 */
package app.binding;

import android.view.View;

import dralalia.app.ui.widget.DkWebView;

import androidx.databinding.ViewDataBinding;

public abstract class WebViewBinding extends ViewDataBinding
{
	public final DkWebView webView;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public WebViewBinding(View root, DkWebView webView)
	{
		super(root, 0);
		this.webView = webView;
	}
}
