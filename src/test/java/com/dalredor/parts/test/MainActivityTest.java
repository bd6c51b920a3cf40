package com.dalredor.parts.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstScreenHoldsTheTermsAndTheOkButton() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		TextView terms = activity.findViewById(R.id.txt_terms);
		Button ok = activity.findViewById(R.id.main_btn_ok);
		assertNotNull(ok);
		assertEquals(activity.getString(R.string.Accept), ok.getText().toString());
		assertEquals(android.text.Html.fromHtml(activity.getString(R.string.terms)).toString(), terms.getText().toString());
	}
}
