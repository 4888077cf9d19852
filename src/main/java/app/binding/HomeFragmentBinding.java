/*
 * Abstract binding for the home fragment layout. It holds three buttons, the included content
 * binding and the web view, plus two variables, state and homeFragment, that the implementation
 * pushes into views and into includedLayout.
 */
package app.binding;

import android.view.View;
import android.widget.Button;

import dralalia.app.ui.frag.home.HomeFragment;
import dralalia.app.ui.widget.DkWebView;

import login.LoginViewModel;

import androidx.databinding.ViewDataBinding;

public abstract class HomeFragmentBinding extends ViewDataBinding
{
	public final Button firstButton;
	public final Button secondButton;
	public final Button thirdButton;
	public final HomeContentBinding includedLayout;
	public final DkWebView webView;

	public LoginViewModel state;
	public HomeFragment homeFragment;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public HomeFragmentBinding(View root, Button firstButton, Button secondButton, Button thirdButton, HomeContentBinding includedLayout, DkWebView webView)
	{
		super(root, 1);
		this.firstButton = firstButton;
		this.secondButton = secondButton;
		this.thirdButton = thirdButton;
		this.includedLayout = includedLayout;
		this.webView = webView;
	}
}
