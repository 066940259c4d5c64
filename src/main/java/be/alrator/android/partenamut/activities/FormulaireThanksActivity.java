/*
 * Result screen of the contact form. It shows whatever message the caller put in the "message"
 * extra through newIntent, and reports its screen name to TrackingHelper on creation.
 */
package be.alrator.android.partenamut.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

public class FormulaireThanksActivity extends AbstractActivity {

	public static Intent newIntent(Context context, String resultMessage) {
		Intent intent = new Intent(context, FormulaireThanksActivity.class);
		intent.putExtra("message", resultMessage);
		
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_formulaire_thanks);
		getSupportActionBar().setTitle(R.string.title_actionbar_contact);
		mScreenName = "Contact Form Confirmation";
		TrackingHelper.sendScreen(this, mScreenName);
		TextView view = (TextView)findViewById(R.id.formulaire_result_message);
		// If the activity is started without the extra, getStringExtra returns null and the text
		// view is left empty.
		view.setText(getIntent().getStringExtra("message"));
		
		setMenu();
	}

}
