/*
 * Opens the menu screen: fills the frame layout's container with a MenuViewFragment built from one
 * menu entry, menu type 0 and an empty MenuConfig.
 */
package com.renlavio.muvissantarjemputonline.act;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renlavio.muvissantarjemputonline.R;
import com.renlavio.muvissantarjemputonline.model.MenuConfig;
import com.renlavio.muvissantarjemputonline.model.MenuData;
import com.renlavio.muvissantarjemputonline.ui.menu.MenuViewFragment;

public class MainActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		// Skipped after recreation, when the restored fragment is already there; AppTest recreates
		// this activity before checking the title.
		if (savedInstanceState == null)
		{
			// The entry's title comes from the menu_account string, which AppTest expects to read
			// Account.
			MenuData menuData = new MenuData(getString(R.string.menu_account));
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, MenuViewFragment.newInstance(menuData, 0, new MenuConfig()))
					.commit();
		}
	}
}
