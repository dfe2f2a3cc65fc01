/*
 * Shows a single menu component. newInstance stores the menu data, type and config in the argument
 * bundle, onCreate reads them back into fields, and onCreateView inflates a frame and fills it
 * with the view that AccountInfo.createComponentView builds from those three values.
 */
package com.renlavio.muvissantarjemputonline.ui.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renlavio.muvissantarjemputonline.R;
import com.renlavio.muvissantarjemputonline.model.MenuConfig;
import com.renlavio.muvissantarjemputonline.model.MenuData;
import com.renlavio.muvissantarjemputonline.hlp.AccountInfo;

public class MenuViewFragment extends Fragment
{
	private static final String TAG = "a";
	private int menuType = 0;
	private MenuData menuData;
	private MenuConfig menuConfig;
	private View view;

	public static MenuViewFragment newInstance(MenuData menuData, int menuType, MenuConfig menuConfig)
	{
		MenuViewFragment frg = new MenuViewFragment();
		// Kept in the arguments so that a fragment the system re-creates gets them back.
		Bundle args = new Bundle();
		args.putSerializable("menuData", menuData);
		args.putInt("menuType", menuType);
		args.putSerializable("menuConfig", menuConfig);
		frg.setArguments(args);
		return frg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Relies on the arguments set by newInstance; the keys must match the ones written there.
		menuData = (MenuData) getArguments().getSerializable("menuData");
		menuType = getArguments().getInt("menuType");
		menuConfig = (MenuConfig) getArguments().getSerializable("menuConfig");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.frg_menu_view, container, false);
		FrameLayout component = view.findViewById(R.id.component_view);
		// Cleared first so the frame always holds exactly the one component added below.
		component.removeAllViews();
		View componentView = AccountInfo.createComponentView(getContext(), component, menuData, menuType, menuConfig);
		component.addView(componentView);
		return view;
	}
}
