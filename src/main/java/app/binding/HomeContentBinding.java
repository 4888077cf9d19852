package app.binding;

import android.view.View;

import dralalia.app.ui.frag.home.HomeFragment;
import dralalia.app.ui.widget.DkButton;
import dralalia.app.ui.widget.DkEditText;
import dralalia.app.ui.widget.DkTextView;
import dralalia.app.ui.widget.SnsButton;

import login.LoginViewModel;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of the included login layout inc_login: the id and password inputs, the buttons and
 * texts that route clicks to the HomeFragment, and the LoginViewModel that receives the typed text.
 */
public abstract class HomeContentBinding extends ViewDataBinding
{
	public final DkTextView firstTextView;
	public final DkTextView secondTextView;
	public final DkButton firstButton;
	public final DkButton secondButton;
	public final DkTextView thirdTextView;
	public final SnsButton firstSnsButton;
	public final SnsButton secondSnsButton;
	public final SnsButton thirdSnsButton;
	public final SnsButton fourthSnsButton;
	public final DkEditText idEditText;
	public final DkEditText passwordEditText;

	/** Set by the including binding; read on each executeBindings pass. */
	public HomeFragment homeFragment;
	public LoginViewModel state;

	///////////////////////////////////////////////////////////////////////////////////////////////

	public HomeContentBinding(View root, DkTextView firstTextView, DkTextView secondTextView, DkButton firstButton, DkButton secondButton, DkTextView thirdTextView, SnsButton firstSnsButton, SnsButton secondSnsButton, SnsButton thirdSnsButton, SnsButton fourthSnsButton, DkEditText idEditText, DkEditText passwordEditText)
	{
		// Zero local fields; the view model is read directly by the text watchers.
		super(root, 0);
		this.firstTextView = firstTextView;
		this.secondTextView = secondTextView;
		this.firstButton = firstButton;
		this.secondButton = secondButton;
		this.thirdTextView = thirdTextView;
		this.firstSnsButton = firstSnsButton;
		this.secondSnsButton = secondSnsButton;
		this.thirdSnsButton = thirdSnsButton;
		this.fourthSnsButton = fourthSnsButton;
		this.idEditText = idEditText;
		this.passwordEditText = passwordEditText;
	}
}
