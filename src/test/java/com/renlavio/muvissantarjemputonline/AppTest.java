/*
 * Robolectric tests of the menu, the driver account screen and the order screen, each run against
 * the local server that AppRun restarts before every test. A test signs in with a token, opens the
 * account screen through openAccount, acts on its views, then reads the account back from the
 * server over HTTP to see what was really saved. The token picks the account the server answers
 * with: driver-active has an active order, driver-new is an applicant, unknown-token has no
 * session and no-driver has no driver account.
 */
package com.renlavio.muvissantarjemputonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renlavio.muvissantarjemputonline.act.DriverAccountActivity;
import com.renlavio.muvissantarjemputonline.act.MainActivity;
import com.renlavio.muvissantarjemputonline.act.ord.OrderDetailActivity;
import com.renlavio.muvissantarjemputonline.hlp.AppUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AppTest extends AppRun
{
	/**
	 * Stores the token as the session, builds and resumes the account screen, then runs the main
	 * looper until loading ends in a toast, a finishing activity or a visible action button; await
	 * fails the test if none happens within its 500 rounds of 10 ms.
	 */
	private static Activity openAccount(String token) throws InterruptedException
	{
		signIn(token);
		Activity activity = Robolectric.buildActivity(DriverAccountActivity.class).setup().get();
		await(() -> ShadowToast.shownToastCount() > 0 || activity.isFinishing() || shown(activity, R.id.button_apply) || shown(activity, R.id.button_update));
		return activity;
	}

	/**
	 * Compares with VISIBLE exactly, so INVISIBLE and GONE both count as hidden; an id missing
	 * from the layout throws NullPointerException.
	 */
	private static boolean shown(Activity activity, int id)
	{
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text)
	{
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The account as the server stand-in holds it now. */
	private static JSONObject stored(String token) throws Exception
	{
		// setDoOutput turns the request into a POST with the token as its form body; the token is
		// not URL-encoded, so tokens here keep to letters and hyphens.
		HttpURLConnection connection = (HttpURLConnection) new URL(AppUtils.URL_VIEW_ACCOUNT_DRIVER).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(("token=" + token).getBytes());
		// A reply without an account object throws JSONException and fails the test.
		return new JSONObject(new String(connection.getInputStream().readAllBytes())).getJSONObject("account");
	}

	@Test
	public void menuButtonOpensDriverAccount()
	{
		// recreate() runs onCreate again with saved state, so the title is checked after
		// MainActivity has skipped its own add.
		Activity menu = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		assertEquals("Account", text(menu, R.id.account_info_title));
		menu.findViewById(R.id.account_info_button).performClick();
		// Only the started intent is checked; the account screen is not built here.
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(DriverAccountActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void loadShowsAccountByStatus() throws Exception
	{
		// An active driver shows the stored plate, model and a checked order box, with the update
		// button instead of apply.
		Activity active = openAccount("driver-active");
		assertEquals("Driver account", text(active, R.id.toolbar_title));
		assertEquals("B 1234 XYZ", text(active, R.id.driver_license_plate));
		assertEquals("Toyota Avanza", text(active, R.id.driver_model));
		assertTrue(((CheckBox) active.findViewById(R.id.driver_order)).isChecked());
		assertTrue(shown(active, R.id.driver_order) && shown(active, R.id.button_update));
		assertFalse(shown(active, R.id.button_apply));

		// An applicant sees only the apply button, without the order box or update.
		Activity applying = openAccount("driver-new");
		assertTrue(shown(applying, R.id.button_apply));
		assertFalse(shown(applying, R.id.driver_order) || shown(applying, R.id.button_update));
	}

	@Test
	public void loadErrorShowsMessageAndNoAccountCloses() throws Exception
	{
		// A failed load shows its message as a toast and leaves both action buttons hidden.
		Activity unknown = openAccount("unknown-token");
		assertEquals("Session not found, please sign in again", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(unknown, R.id.button_apply) || shown(unknown, R.id.button_update));

		// With no driver account the screen closes with RESULT_OK instead of showing a form.
		Activity none = openAccount("no-driver");
		assertTrue(none.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
	}

	@Test
	public void applySendsStatusOneAndCloses() throws Exception
	{
		Activity activity = openAccount("driver-new");
		type(activity, R.id.driver_license_plate, "L 777 OK");
		type(activity, R.id.driver_model, "Suzuki Ertiga");
		activity.findViewById(R.id.button_apply).performClick();
		// The screen closes only once the save has been answered, so the test waits for it.
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Driver account saved", ShadowToast.getTextOfLatestToast());
		// Read back from the server to prove what was sent, not only what the form shows; applying
		// stores driver_status 1.
		JSONObject account = stored("driver-new");
		assertEquals("L 777 OK", account.getString("driver_license_plate"));
		assertEquals("Suzuki Ertiga", account.getString("driver_model"));
		assertEquals(1, account.getInt("driver_status"));
	}

	@Test
	public void updateSendsOrderAndMostAccurateFix() throws Exception
	{
		Activity activity = openAccount("driver-active");
		View update = activity.findViewById(R.id.button_update);
		((CheckBox) activity.findViewById(R.id.driver_order)).setChecked(false);
		type(activity, R.id.driver_model, "Toyota Innova");

		// Without a location permission it is asked for, and the update goes without a fix.
		update.performClick();
		// One toast and update enabled again mark the end of this first request.
		await(() -> ShadowToast.shownToastCount() == 1 && update.isEnabled());
		assertEquals("Driver account saved", ShadowToast.getTextOfLatestToast());
		JSONObject account = stored("driver-active");
		assertEquals("0", account.getString("driver_order"));
		assertEquals("Toyota Innova", account.getString("driver_model"));
		// No fix was sent, so the stored account has no driver_lat.
		assertFalse(account.has("driver_lat"));
		assertEquals(AppUtils.REQUEST_CODE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);

		// With fine location granted there are two last fixes, GPS at latitude -6.2 with 40 m
		// accuracy and network at -6.9 with 12 m. The smaller radius is the better fix, so the
		// update must send -6.9.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, -6.2, 40));
		// Enabled here so that the network fix can be read alongside the GPS one.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, -6.9, 12));
		update.performClick();
		// Two toasts in all now, one for each update.
		await(() -> ShadowToast.shownToastCount() == 2 && update.isEnabled());
		account = stored("driver-active");
		assertEquals(-6.9, account.getDouble("driver_lat"), 0);
		// Both fixes share longitude 107.6, so only the latitude shows which fix was chosen.
		assertEquals(107.6, account.getDouble("driver_lng"), 0);
	}

	/**
	 * Fixes longitude at 107.6, so latitude and accuracy are all that tell two fixes apart.
	 */
	private static Location fix(String provider, double latitude, float accuracy)
	{
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(107.6);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void formChecksEmptyFieldsAndConnection() throws Exception
	{
		Activity activity = openAccount("driver-new");
		View apply = activity.findViewById(R.id.button_apply);
		TextInputLayout plate = activity.findViewById(R.id.driver_license_plate_layout);
		TextInputLayout model = activity.findViewById(R.id.driver_model_layout);
		// With both fields empty, apply sets an error on each layout, sends nothing and leaves the
		// button enabled.
		apply.performClick();
		assertEquals("License plate must not be empty", plate.getError().toString());
		assertEquals("Vehicle model must not be empty", model.getError().toString());
		assertTrue(apply.isEnabled());

		type(activity, R.id.driver_license_plate, "B 1 A");
		// Typing into the plate field clears its layout error.
		assertNull(plate.getError());
		type(activity, R.id.driver_model, "Vespa");
		// With no active network, apply shows a toast instead of sending.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		apply.performClick();
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertTrue(apply.isEnabled());
		// The stored model is still empty, so no request went out.
		assertEquals("", stored("driver-new").getString("driver_model"));
	}

	@Test
	public void activeOrderOpensOrderScreen() throws Exception
	{
		Activity activity = openAccount("driver-active");
		// The active order's number is ORD-0017 and its id is 17.
		assertEquals("Active order ORD-0017", text(activity, R.id.driver_order_active));
		activity.findViewById(R.id.driver_order_active).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra(AppUtils.EXTRA_ORDER_MODE, 0));
		assertEquals(17, intent.getIntExtra(AppUtils.EXTRA_ORDER_ID, 0));
		// Building the order screen from the started intent shows that id and mode survive the
		// trip.
		Activity order = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		assertEquals("Order 17, mode 1", text(order, R.id.order_detail_text));

		// An applicant has no active order, so its line stays hidden.
		assertFalse(shown(openAccount("driver-new"), R.id.driver_order_active));
	}
}
