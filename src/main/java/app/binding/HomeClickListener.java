/*
 * Forwards each click to the HomeFragment in its public fragment field, which the binding must set
 * before a click arrives; every clickType value ends in onMenuClick.
 */
package app.binding;

import android.view.View;

import dralalia.app.ui.frag.home.HomeFragment;

public final class HomeClickListener implements View.OnClickListener
{
	public final int clickType;
	public HomeFragment fragment;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public HomeClickListener(int clickType)
	{
		this.clickType = clickType;
	}
	
	
	@Override
	public final void onClick(View v)
	{
		switch(clickType)
		{
			case 0: fragment.onMenuClick(v); return;
			default: fragment.onMenuClick(v); return;
		}
	}
}
