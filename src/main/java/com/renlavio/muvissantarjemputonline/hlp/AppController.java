/*
 * Keeps the running Application in a static field from onCreate and lends out one Volley queue,
 * created on the first request and shared by every later one.
 */
package com.renlavio.muvissantarjemputonline.hlp;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppController extends Application
{
	private static AppController instance;
	private RequestQueue requestQueue;

	public static synchronized AppController getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}

	public <T> void addToRequestQueue(Request<T> request, String tag)
	{
		if (requestQueue == null)
		{
			// Uses the application context, so the queue holds no activity.
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		// The tag lets a caller cancel its requests later by that same tag.
		request.setTag(tag);
		requestQueue.add(request);
	}
}
