/*
 * Shows one order's id and mode, both read from the starting intent, as a single formatted line.
 */
package com.renlavio.muvissantarjemputonline.act.ord;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.renlavio.muvissantarjemputonline.R;
import com.renlavio.muvissantarjemputonline.hlp.AppUtils;

/**
 * The order screen: shows the order that it is given, in the given mode.
 */
public class OrderDetailActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		TextView text = findViewById(R.id.order_detail_text);
		// A missing extra reads as 0; the format takes the id first, then the mode, so id 17 and
		// mode 1 read Order 17, mode 1 in AppTest.
		text.setText(getString(R.string.order_detail,
				getIntent().getIntExtra(AppUtils.EXTRA_ORDER_ID, 0),
				getIntent().getIntExtra(AppUtils.EXTRA_ORDER_MODE, 0)));
	}
}
