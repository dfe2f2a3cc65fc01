/*
 * Prints a walk through the app instead of asserting anything: signs in, prints the menu, clicks
 * its account button, builds the account screen from the intent that click started, then waits for
 * the account to load before printing again.
 */
package com.renlavio.muvissantarjemputonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renlavio.muvissantarjemputonline.act.DriverAccountActivity;
import com.renlavio.muvissantarjemputonline.act.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start: the launcher's menu, then its account button, against the server stand-in,
 * signed in as a driver with an active order. Prints the visible texts of each screen.
 */
public class Start extends AppRun
{
	@Test
	public void start() throws Exception
	{
		signIn("driver-active");
		Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		print(menu);
		menu.findViewById(R.id.account_info_button).performClick();
		// Built from the menu's own intent, so the screen gets exactly what the click passes.
		Activity account = Robolectric.buildActivity(DriverAccountActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		TextView plate = account.findViewById(R.id.driver_license_plate);
		// A filled plate field shows that the server's account has arrived; printing earlier would
		// show empty fields.
		await(() -> plate.length() > 0);
		print(account);
	}

	private static void print(Activity activity)
	{
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first; a hidden view is skipped along with its whole subtree.
	 */
	private static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView)
		{
			TextView text = (TextView) view;
			// CheckBox lines get an [x] or [ ] mark, and any hint follows the text in brackets.
			String checked = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") : "";
			System.out.println(checked + text.getText() + (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
		}
		// The instanceof test sits in the loop condition, so a view that is not a group gets no
		// rounds.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
