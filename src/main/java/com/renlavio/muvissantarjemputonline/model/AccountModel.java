/*
 * Parses a driver account JSON object into final fields, with an active order parsed by the nested
 * Order class when one is given.
 */
package com.renlavio.muvissantarjemputonline.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountModel
{
	public final String driverLicensePlate;
	public final String driverModel;
	public final int driverOrder;
	public final int driverStatus;
	public final Order activeOrder;

	/**
	 * @param type the kind of account that json holds (2, a driver's)
	 */
	public AccountModel(JSONObject json, int type) throws JSONException
	{
		// The opt getters don't throw: a missing plate or model gives an empty string, a missing
		// order flag or status gives 0.
		driverLicensePlate = json.optString("driver_license_plate");
		driverModel = json.optString("driver_model");
		driverOrder = json.optInt("driver_order");
		driverStatus = json.optInt("driver_status");
		// isNull is true for an absent key and for JSON null alike, so both give no order; any
		// other value must be an object, or JSONException propagates.
		activeOrder = json.isNull("active_order") ? null : new Order(json.getJSONObject("active_order"));
	}

	public static class Order
	{
		public final int id;
		public final String number;

		public Order(JSONObject json) throws JSONException
		{
			// Both fields are required: getInt and getString throw JSONException when either is
			// absent.
			id = json.getInt("id");
			number = json.getString("number");
		}
	}
}
