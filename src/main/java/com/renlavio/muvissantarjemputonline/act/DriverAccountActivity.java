/*
 * Shows the driver account screen by placing a DriverAccountFragment in the shared frame layout's
 * container.
 */
package com.renlavio.muvissantarjemputonline.act;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renlavio.muvissantarjemputonline.R;
import com.renlavio.muvissantarjemputonline.ui.driver.DriverAccountFragment;

public class DriverAccountActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		// Only on first creation: after a recreation the fragment manager restores the fragment,
		// and adding again would stack a second one.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new DriverAccountFragment())
					.commit();
		}
	}
}
