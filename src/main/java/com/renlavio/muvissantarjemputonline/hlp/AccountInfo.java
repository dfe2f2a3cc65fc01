/*
 * Builds the menu's account entry view: inflates its layout, sets the title from the menu data,
 * gives the button the app's theme and makes a click start DriverAccountActivity with a bare
 * intent, from the same context that inflated the view.
 */
package com.renlavio.muvissantarjemputonline.hlp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renlavio.muvissantarjemputonline.R;
import com.renlavio.muvissantarjemputonline.act.DriverAccountActivity;
import com.renlavio.muvissantarjemputonline.model.MenuConfig;
import com.renlavio.muvissantarjemputonline.model.MenuData;

public class AccountInfo
{
	/**
	 * The menu's account component: its title and a button that opens the driver account screen.
	 */
	public static View createComponentView(final Context context, ViewGroup parent, MenuData menuData, int menuType, MenuConfig menuConfig)
	{
		// attachToRoot is false, so the parent only supplies layout params and the caller must add
		// the returned view itself.
		View view = LayoutInflater.from(context).inflate(R.layout.component_account_info, parent, false);
		((TextView) view.findViewById(R.id.account_info_title)).setText(menuData.title);
		Button button = view.findViewById(R.id.account_info_button);
		AppUtils.applyTheme(context, button);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				context.startActivity(new Intent(context, DriverAccountActivity.class));
			}
		});
		return view;
	}
}
