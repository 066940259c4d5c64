/*
 * Contact form screen with five text fields, four of them pre-filled from PASharedPrefs. The send
 * button validates the fields, then submits them through ApiRetriever.sendFormulaire. Focusing any
 * field passes a per-field key to sendAnalyticsEvent, and each submission passes "submit". The
 * server's answer is shown by FormulaireThanksActivity with a success or error string, and the
 * form closes only on success, so the user can come back and retry after an error. Name, email and
 * phone are written back to the preferences before each request, so the next visit starts with
 * them; the question text is not kept.
 */
package be.alrator.android.partenamut.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.PAResponseCallback;
import be.alrator.android.partenamut.util.PASharedPrefs;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class FormulaireActivity extends AbstractActivity implements View.OnClickListener{
	private EditText mFirstNameField;
	private EditText mLastNameField;
	private EditText mEmailField;
	private EditText mQuestionField;
	private EditText mPhoneField;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_formulaire);
		getSupportActionBar().setTitle(R.string.title_actionbar_contact);
		mScreenName = "Contact Form";
		
		findViewById(R.id.formulaire_send_button).setOnClickListener(this);
		
		mFirstNameField = (EditText)findViewById(R.id.formulaire_prenom_edittext);
		mLastNameField = (EditText)findViewById(R.id.formulaire_nom_edittext);
		mEmailField = (EditText)findViewById(R.id.formulaire_email_edittext);
		mQuestionField = (EditText)findViewById(R.id.formulaire_question_edittext);
		mPhoneField = (EditText)findViewById(R.id.formulaire_phone);
		
		// Only four fields are restored here; the question field is not read from the preferences.
		PASharedPrefs prefs = PASharedPrefs.getInstance(this);
		mFirstNameField.setText(prefs.getFormFirstName());
		mLastNameField.setText(prefs.getFormLastName());
		mEmailField.setText(prefs.getFormEmail());
		mPhoneField.setText(prefs.getFormPhone());
		
		// The question field gets the listener too, so each of the five fields reports when it
		// gains focus.
		mFirstNameField.setOnFocusChangeListener(onFocusChangeListener);
		mLastNameField.setOnFocusChangeListener(onFocusChangeListener);
		mEmailField.setOnFocusChangeListener(onFocusChangeListener);
		mPhoneField.setOnFocusChangeListener(onFocusChangeListener);
		mQuestionField.setOnFocusChangeListener(onFocusChangeListener);
	}
	
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only focus gain is reported; losing focus does nothing. A view that matches none of
			// the fields leaves field null and sends no event.
			if(hasFocus) {
				String field = null;
				if(v == mFirstNameField) {
					field = "field_firstname";
				} else if(v == mLastNameField) {
					field = "field_lastname";
				} else if(v == mEmailField) {
					field = "field_email";
				} else if(v == mPhoneField) {
					field = "field_phone_number";
				} else if(v == mQuestionField) {
					field = "field_subject";
				}
				if(field != null) {
					sendAnalyticsEvent(field);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		if(isValid()) {
			send();
		}
	}
	
	private void send() {
		sendAnalyticsEvent("submit");
		// The details are saved before the request goes out, so they are kept even if the request
		// fails.
		PASharedPrefs prefs = PASharedPrefs.getInstance(this);
		prefs.setFormFirstName(mFirstNameField.getText().toString());
		prefs.setFormLastName(mLastNameField.getText().toString());
		prefs.setFormEmail(mEmailField.getText().toString());
		prefs.setFormPhone(mPhoneField.getText().toString());
		ApiRetriever.getInstance().sendFormulaire(this, 
				mFirstNameField.getText().toString(), 
				mLastNameField.getText().toString(), 
				mEmailField.getText().toString(), 
				mPhoneField.getText().toString(), 
				mQuestionField.getText().toString(), 
				new PAResponseCallback() {
					@Override
					public void onSuccess(String response, int statusCode) {
						super.onSuccess(response, statusCode);
						showResultScreen(true);
					}

					@Override
					public void onFailure(String response, int responseCode) {
						super.onFailure(response, responseCode);
						showResultScreen(false);
					}
				});

	}

	private void showResultScreen(boolean success) {				
		startActivity(FormulaireThanksActivity.newIntent(this, getString(success ? R.string.formulaire_request_sent : R.string.formulaire_request_error)));
		// On failure the form stays open under the result screen, so going back returns to the
		// filled fields.
		if (success) {
			finish();
		}
	}
	
	private boolean isValid() {
		// Because && stops at the first false check, the user sees at most one alert per tap:
		// empty fields are checked first, then the email, then the phone.
		return (areAllFieldsFilled() && isEmailValid() && isPhoneValid());
	
	}
	
	private boolean areAllFieldsFilled() {
		boolean filled = false;
		if(mFirstNameField.length() != 0 && 
				mLastNameField.length() != 0 &&
				mEmailField.length() != 0 &&
				mPhoneField.length() != 0 && 
				mQuestionField.length() != 0) {
			filled = true;
		} else {
			displayAlert(getString(R.string.error_fields_empty));
		}
		return filled;
	}
	
	private boolean isPhoneValid() {
		boolean valid = (mPhoneField.length() > 0);
		
		if(valid) {
			String phone = mPhoneField.getText().toString();
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			
			try {
				// The "BE" default region means a number written without a leading + and country
				// code is read as a Belgian number. A string the library cannot parse counts as
				// invalid.
				valid = phoneUtil.isValidNumber(phoneUtil.parse(phone, "BE"));
			} catch (NumberParseException e) {
				valid = false;
			}
			
		}
		
		if(!valid) {
			displayAlert(getString(R.string.error_invalid_phone));
		}
		return valid;
	}
	
	private boolean isEmailValid() {
		// AppUtils.isEmailValid only runs when the text is non-empty.
		boolean valid = ((mEmailField.length() > 0) && AppUtils.isEmailValid(mEmailField.getText().toString()));
		if(!valid) {
			displayAlert(getString(R.string.error_invalid_email));
		}
		return valid;
	}
	/**
	 * A fresh dialog is built on every call. It has a single OK button and no click handler, so
	 * tapping OK just closes it.
	 */
	private void displayAlert(String message){
		new MaterialDialog.Builder(this)
			.content(message)
			.positiveText("OK")
			.build()
			.show();
	}
	


}
