/*
 * Loads the signed-in driver's account from the server, fills a form with licence plate and
 * vehicle model, and shows actions that depend on the account's driver status. onCreateView builds
 * the Holder; on a load, initData creates the SessionManager and fetchAccount posts a request
 * whose response builds an AccountModel that bindAccount turns into visible buttons. The apply
 * button goes through submitWithStatus to updateDriver, which closes the activity on success; the
 * update button goes through submit to updateDriverOrder, which adds the last known location and
 * leaves the screen open. The request field holds the latest request so onDestroy can cancel it.
 */
package com.renlavio.muvissantarjemputonline.ui.driver;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlavio.muvissantarjemputonline.R;
import com.renlavio.muvissantarjemputonline.act.ord.OrderDetailActivity;
import com.renlavio.muvissantarjemputonline.model.AccountModel;
import com.renlavio.muvissantarjemputonline.hlp.AppController;
import com.renlavio.muvissantarjemputonline.hlp.AppUtils;
import com.renlavio.muvissantarjemputonline.hlp.SessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverAccountFragment extends Fragment
{

	private static final String TAG = "a";
	/**
	 * Created only in initData, and only when the network was available at that moment; every
	 * request's getParams reads the session token from it.
	 */
	private SessionManager sessionManager;
	/**
	 * Set by a successful fetchAccount response and read by bindAccount and by the active-order
	 * button's click handler.
	 */
	private AccountModel account;
	private Boolean needsLoad = true;
	/**
	 * Holder for the view built by the latest onCreateView, so handlers always reach the current
	 * widgets.
	 */
	private Holder views;
	private View view;
	/**
	 * Replaced by each fetchAccount, updateDriver or updateDriverOrder call, so onDestroy can only
	 * cancel the most recent one.
	 */
	private com.android.volley.toolbox.StringRequest
			request;

	public DriverAccountFragment()
	{
		// A retained fragment is kept by the framework across configuration changes, so account,
		// needsLoad and request survive the activity being re-created.
		setRetainInstance(true);
	}

	/**
	 * Sends the form plus the order checkbox, mapped to "1" when checked and "0" otherwise, and
	 * the last known location.
	 */
	private void submit(final Button submitButton)
	{
		// Disabled first to block repeated taps; every failed check falls through to the re-enable
		// at the end, while the successful path returns and leaves re-enabling to the request
		// callbacks.
		submitButton.setEnabled(false);
		if (validateForm())
		{
			if (AppUtils.isNetworkAvailable(getActivity()))
			{
				if (sessionManager.isLoggedIn())
				{
					updateDriverOrder(
							submitButton,
							views.licensePlate.getText().toString(),
							views.model.getText().toString(),
							views.driverOrderCheck.isChecked() ? "1" : "0",
							getLastLocation()
					);
					return;
				} else
				{
					Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
				}
			} else
			{
				Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
			}
		}
		submitButton.setEnabled(true);
	}

	/**
	 * Same checks as submit, but sends a fixed status instead of the order flag and location;
	 * bindAccount calls it with 1 when the account status is 0.
	 */
	private void submitWithStatus(final Button submitButton, final int status)
	{
		submitButton.setEnabled(false);
		if (validateForm())
		{
			if (AppUtils.isNetworkAvailable(getActivity()))
			{
				if (sessionManager.isLoggedIn())
				{
					updateDriver(
							submitButton,
							views.licensePlate.getText().toString(),
							views.model.getText().toString(),
							status
					);
					return;
				} else
				{
					Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
				}
			} else
			{
				Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
			}
		}
		submitButton.setEnabled(true);
	}

	/**
	 * On success shows the optional server message and finishes the activity with RESULT_OK, so
	 * the button stays disabled. A server error or unparsable body shows a toast and re-enables
	 * the button; a network failure only logs and re-enables.
	 */
	private void updateDriver(
			final Button submitButton,
			final String licensePlate,
			final String model,
			final int status
	)
	{
		request = new com.android.volley.toolbox.StringRequest(
				Request.Method.POST,
				AppUtils.URL_UPDATE_ACCOUNT_DRIVER,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Log.d(TAG, String.format("[%s][%s] %s", "update_account_driver", AppUtils.LOG_RESPONSE, response));

						try
						{
							JSONObject jObj = new JSONObject(response);

							// getBoolean throws JSONException when the error key is missing or not
							// a boolean, which lands in the catch below and shows the generic
							// response error.
							if (!jObj.getBoolean(AppUtils.KEY_ERROR))
							{
								if (!jObj.isNull("message"))
								{
									String message = jObj.getString("message");
									Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
								}

								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							} else
							{
								final String errorMsg = jObj.getString(AppUtils.KEY_ERROR_MSG);
								Log.e(TAG, String.format("[%s][%s] %s", "update_account_driver", AppUtils.LOG_ERROR, errorMsg));
								Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
								submitButton.setEnabled(true);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
							Toast.makeText(getContext(), R.string.response_error, Toast.LENGTH_SHORT).show();
							submitButton.setEnabled(true);
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e(TAG, String.format("[%s][%s] %s", "update_account_driver", AppUtils.LOG_ERROR, error.getMessage()));
						submitButton.setEnabled(true);
					}
				}
		)
		{
			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> params = new HashMap<>();
				params.put(AppUtils.KEY_TOKEN, sessionManager.getSessionToken());
				// Sends the default locale's language name as shown in that locale, for example
				// "English" on an English device.
				params.put(AppUtils.KEY_LANGUAGE, Locale.getDefault().getDisplayLanguage());
				params.put("driver_license_plate", licensePlate);
				params.put("driver_model", model);
				// The status goes as a decimal string, so the apply button's 1 becomes "1".
				params.put("driver_status", String.valueOf(status));

				params.put(AppUtils.KEY_APP_UID, getString(R.string.app_view_uid));

				return params;
			}
		};

		AppController.getInstance().addToRequestQueue(request, "update_account_driver");
	}

	/**
	 * Unlike updateDriver, the screen stays open, and the button is re-enabled after both a
	 * success and a server-reported error.
	 */
	private void updateDriverOrder(
			final Button submitButton,
			final String licensePlate,
			final String model,
			final String order,
			final Location location
	)
	{
		request = new com.android.volley.toolbox.StringRequest(
				Request.Method.POST,
				AppUtils.URL_UPDATE_ACCOUNT_DRIVER_ORDER,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Log.d(TAG, String.format("[%s][%s] %s", "update_account_driver_order", AppUtils.LOG_RESPONSE, response));

						try
						{
							JSONObject jObj = new JSONObject(response);

							if (!jObj.getBoolean(AppUtils.KEY_ERROR))
							{
								if (!jObj.isNull("message"))
								{
									String message = jObj.getString("message");
									Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
									toast.show();
								}
							} else
							{
								final String errorMsg = jObj.getString(AppUtils.KEY_ERROR_MSG);
								Log.e(TAG, String.format("[%s][%s] %s", "update_account_driver_order", AppUtils.LOG_ERROR, errorMsg));
								Toast toast2 = Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT);
								toast2.show();
							}

							submitButton.setEnabled(true);
						} catch (JSONException e)
						{
							e.printStackTrace();
							Toast.makeText(getContext(), R.string.response_error, Toast.LENGTH_SHORT).show();
							submitButton.setEnabled(true);
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e(TAG, String.format("[%s][%s] %s", "update_account_driver_order", AppUtils.LOG_ERROR, error.getMessage()));
						submitButton.setEnabled(true);
					}
				}
		)
		{
			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> params = new HashMap<>();
				params.put(AppUtils.KEY_TOKEN, sessionManager.getSessionToken());
				params.put(AppUtils.KEY_LANGUAGE, Locale.getDefault().getDisplayLanguage());
				params.put("driver_license_plate", licensePlate);
				params.put("driver_model", model);
				params.put("driver_order", order);
				params.put(AppUtils.KEY_APP_UID, getString(R.string.app_view_uid));
				// location is null when permission was missing or no enabled provider had a fix;
				// the request is then sent without coordinates.
				if (location != null)
				{
					params.put("driver_lat", String.valueOf(location.getLatitude()));
					params.put("driver_lng", String.valueOf(location.getLongitude()));
				}
				return params;
			}
		};

		AppController.getInstance().addToRequestQueue(request, "update_account_driver_order");
	}

	/**
	 * Each watcher clears the field's error once the text changes, so a message set by
	 * validateForm disappears as soon as the user edits that field.
	 */
	private void setupViews()
	{
		views.toolbarTitle.setText(getString(R.string.account_driver_update_toolbar_title));
		views.licensePlate.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				views.licensePlateLayout.setErrorEnabled(false);
			}
		});
		views.model.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				views.modelLayout.setErrorEnabled(false);
			}
		});
	}

	/**
	 * Without a network, sessionManager stays unset and no account is fetched; only a toast is
	 * shown.
	 */
	private void initData()
	{
		if (AppUtils.isNetworkAvailable(getActivity()))
		{
			sessionManager = new SessionManager(getActivity());
			fetchAccount();
		} else
		{
			Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void fetchAccount()
	{
		request = new com.android.volley.toolbox.StringRequest(
				Request.Method.POST,
				AppUtils.URL_VIEW_ACCOUNT_DRIVER,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Log.d(TAG, String.format("[%s][%s] %s", "view_account_driver", AppUtils.LOG_RESPONSE, response));

						try
						{
							JSONObject jObj = new JSONObject(response);

							if (!jObj.getBoolean(AppUtils.KEY_ERROR))
							{
								// A successful response without an account object closes the
								// activity with RESULT_OK instead of showing an empty form.
								if (!jObj.isNull("account"))
								{
									JSONObject userObj = jObj.getJSONObject("account");
									account = new AccountModel(userObj, 2);
									bindAccount();
								} else
								{
									getActivity().setResult(Activity.RESULT_OK);
									getActivity().finish();
								}
							} else
							{
								final String errorMsg = jObj.getString(AppUtils.KEY_ERROR_MSG);
								Log.e(TAG, String.format("[%s][%s] %s", "view_account_driver", AppUtils.LOG_ERROR, errorMsg));
								Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
							Toast.makeText(getContext(), R.string.response_error, Toast.LENGTH_SHORT).show();
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e(TAG, String.format("[%s][%s] %s", "view_account_driver", AppUtils.LOG_ERROR, error.getMessage()));
					}
				}
		)
		{
			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> params = new HashMap<>();
				params.put(AppUtils.KEY_TOKEN, sessionManager.getSessionToken());
				params.put(AppUtils.KEY_LANGUAGE, Locale.getDefault().getDisplayLanguage());
				params.put(AppUtils.KEY_APP_UID, getString(R.string.app_view_uid));
				return params;
			}
		};

		AppController.getInstance().addToRequestQueue(request, "view_account_driver");
	}

	/**
	 * Hides all three status controls, then reveals them by status: 0 shows the apply button, 2
	 * shows the order checkbox and update button, and any other value leaves all three hidden.
	 */
	private void bindAccount()
	{
		views.licensePlate.setText(account.driverLicensePlate);
		views.model.setText(account.driverModel);
		// Only a value of exactly 1 checks the box; any other value leaves it unchecked.
		views.driverOrderCheck.setChecked(account.driverOrder == 1);
		views.applyButton.setVisibility(View.GONE);
		views.driverOrderCheck.setVisibility(View.GONE);
		views.updateButton.setVisibility(View.GONE);

		if (account.driverStatus == 0)
		{
			views.applyButton.setVisibility(View.VISIBLE);
			AppUtils.applyTheme(getContext(), views.applyButton);
			views.applyButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					submitWithStatus(views.applyButton, 1);
				}
			});
		} else if (account.driverStatus == 2)
		{
			views.driverOrderCheck.setVisibility(View.VISIBLE);
			views.updateButton.setVisibility(View.VISIBLE);
			AppUtils.applyTheme(getContext(), views.updateButton);
			views.updateButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					submit(views.updateButton);
				}
			});
		}

		// The button text is built by formatting the resource string with the order number; a
		// click opens OrderDetailActivity with mode 1 and the active order's id.
		if (account.activeOrder != null)
		{
			views.orderActiveButton.setVisibility(View.VISIBLE);
			AppUtils.applyTheme(getContext(), views.orderActiveButton);
			views.orderActiveButton.setText(String.format(
					Locale.getDefault(),
					getString(R.string.account_driver_order_active),
					account.activeOrder.number
			));
			views.orderActiveButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(getContext(), OrderDetailActivity.class);
					intent.putExtra(AppUtils.EXTRA_ORDER_MODE, 1);
					intent.putExtra(AppUtils.EXTRA_ORDER_ID, account.activeOrder.id);
					startActivity(intent);
				}
			});
		} else
		{
			views.orderActiveButton.setVisibility(View.GONE);
		}
	}

	/**
	 * When neither fine nor coarse location is granted, both are requested and null is returned
	 * right away, so that submit goes out without coordinates.
	 */
	private Location getLastLocation()
	{
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(getActivity(), new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
			}, AppUtils.REQUEST_CODE_LOCATION);
			return null;
		}

		// pick the most accurate last known location among enabled providers
		Location bestLocation = null;
		LocationManager locationManager = (LocationManager) getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		for (String provider: providers)
		{
			Location l = locationManager.getLastKnownLocation(provider);
			if (l == null)
			{
				continue;
			}
			// getAccuracy is a radius, so smaller wins: with a GPS fix at 10 m and a network fix
			// at 40 m, the GPS fix is returned; providers without a cached fix are skipped, and
			// null is returned if none has one.
			if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())
			{
				bestLocation = l;
			}
		}
		return bestLocation;
	}

	/**
	 * Checks both fields instead of stopping at the first empty one, so both error messages can
	 * show at once; each message formats the empty-field template with the field's label.
	 */
	private Boolean validateForm()
	{
		Boolean valid = true;

		String emptyError = getString(R.string.form_error_empty);
		String licensePlate = getString(R.string.account_driver_form_license_plate);
		String model = getString(R.string.account_driver_form_model);
		String error;

		if (views.licensePlate.length() == 0)
		{
			error = String.format(emptyError, licensePlate);
			views.licensePlateLayout.setError(error);
			valid = false;
		}

		if (views.model.length() == 0)
		{
			error = String.format(emptyError, model);
			views.modelLayout.setError(error);
			valid = false;
		}

		return valid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_driver_register, container, false);
		views = new Holder(view, getActivity());
		view.setTag(views);
		setupViews();
		// needsLoad makes a recreated view reuse the state it already has instead of fetching
		// again. onCreate(Bundle) and onDetach() set it back to true, so the next onCreateView after either one
		// fetches again.
		if (needsLoad)
		{
			needsLoad = false;
			initData();
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		needsLoad = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		// Cancelling the latest request stops Volley from delivering its callbacks, which would
		// otherwise touch this fragment's activity and views after destruction.
		if (request != null)
		{
			request.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		needsLoad = true;
	}

	/**
	 * toolbarTitle is looked up in the host activity, while every other widget comes from the
	 * fragment's own inflated view.
	 */
	public static class Holder
	{
		public final TextView toolbarTitle;
		public final Button applyButton;
		public final Button updateButton;
		public final Button orderActiveButton;
		public final TextInputEditText licensePlate;
		public final TextInputEditText model;
		public final TextInputLayout licensePlateLayout;
		public final TextInputLayout modelLayout;
		public final CheckBox driverOrderCheck;

		public Holder(View itemView, Activity activity)
		{
			toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
			licensePlate = (TextInputEditText) itemView.findViewById(R.id.driver_license_plate);
			licensePlateLayout = (TextInputLayout) itemView.findViewById(R.id.driver_license_plate_layout);
			model = (TextInputEditText) itemView.findViewById(R.id.driver_model);
			modelLayout = (TextInputLayout) itemView.findViewById(R.id.driver_model_layout);
			applyButton = (Button) itemView.findViewById(R.id.button_apply);
			driverOrderCheck = (CheckBox) itemView.findViewById(R.id.driver_order);
			updateButton = (Button) itemView.findViewById(R.id.button_update);
			orderActiveButton = (Button) itemView.findViewById(R.id.driver_order_active);
		}
	}
}
