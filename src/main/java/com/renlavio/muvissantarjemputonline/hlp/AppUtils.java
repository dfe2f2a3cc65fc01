/*
 * Holds the app's shared constants and two helpers: endpoint addresses built once at class load by
 * appending paths to URL_SERVER, key, log and intent extra names, a permission request code, a
 * connectivity check and a button tint.
 */
package com.renlavio.muvissantarjemputonline.hlp;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.widget.Button;

import com.renlavio.muvissantarjemputonline.R;

public class AppUtils
{
	// The server's base address: the system property server.url, by default on this machine.
	public static final String URL_SERVER = System.getProperty("server.url", "http://127.0.0.1:8089/");
	public static final String URL_VIEW_ACCOUNT_DRIVER = URL_SERVER + "view_account_driver";
	public static final String URL_UPDATE_ACCOUNT_DRIVER = URL_SERVER + "update_account_driver";
	public static final String URL_UPDATE_ACCOUNT_DRIVER_ORDER = URL_SERVER + "update_account_driver_order";

	public static final String KEY_ERROR = "error";
	public static final String KEY_ERROR_MSG = "error_msg";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_APP_UID = "app_uid";

	public static final String LOG_RESPONSE = "response";
	public static final String LOG_ERROR = "error";

	public static final String EXTRA_ORDER_MODE = "order_mode";
	public static final String EXTRA_ORDER_ID = "order_id";

	/**
	 * AppTest checks that the account screen's location permission request carries this code.
	 */
	public static final int REQUEST_CODE_LOCATION = 1;

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, as AppTest arranges, which makes
		// the check false without a call on info.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void applyTheme(Context context, Button button)
	{
		// Replaces the background tint with the button_theme state list, so state colours still
		// apply, and fixes the text colour at white.
		ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(context, R.color.button_theme));
		button.setTextColor(Color.WHITE);
	}
}
