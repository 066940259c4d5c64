/*
 * Drives the login screen: it binds the username and password fields, restores a remembered
 * username, and on submit checks the credentials with a CheckPasswordTask before running a
 * LoginTask. The check result picks exactly one outcome: an error dialog, a recovery-link dialog,
 * a call dialog, or the real login. A successful login marks the shared OmnimutParams as connected
 * and hands control to the hosting MainPagerActivity. The progress dialog in mLoginDialog is
 * shared by both async tasks and is dismissed by whichever outcome ends the flow. Most taps and
 * focus changes also send tracking events, and flavor flags on Partenamut switch the URLs, styling
 * and dialogs used.
 */
package be.alrator.android.partenamut.fragments.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.alrator.android.partenamut.MainPagerActivity;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.activities.FingerPrintActivity;
import be.alrator.android.partenamut.activities.MyAccountActivity;
import be.alrator.android.partenamut.fragments.PAFragment;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.CenteredImageSpan;
import be.alrator.android.partenamut.util.CheckPasswordTask;
import be.alrator.android.partenamut.util.LoginTask;
import be.alrator.android.partenamut.util.NotificareUtils;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.PrefsHelper;
import be.alrator.android.partenamut.util.SpanUtil;
import be.alrator.android.partenamut.util.analytics.AnalyticsDimension;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ajalt.reprint.core.Reprint;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LoginFragment extends PAFragment implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Created on the first submit and reused by later ones, so a repeated tap reshows the same
	 * dialog instead of stacking a new one.
	 */
	private MaterialDialog mLoginDialog;
	private EditText loginField;
	private EditText passwordField;
	private CheckBox mRememberLoginCheckBox;
	private TextView forgotPassTextView;
	private LinearLayout layoutLoading;


	public LoginFragment() {
		// Required empty public constructor
	}

	/**
	 * Arguments are an empty bundle, so the fragment reads no arguments.
	 */
	public static LoginFragment newInstance() {
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores the login screen name in the mScreenName field inherited from PAFragment.
		mScreenName = TrackingHelper.SCREEN_NAME_LOGIN;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_login, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		layoutLoading = (LinearLayout) view.findViewById(R.id.login_layout_loading);
		mRememberLoginCheckBox = (CheckBox) view.findViewById(R.id.login_checkbox_remember);
		loginField = (EditText) view.findViewById(R.id.login_edittext_username);
		passwordField = (EditText) view.findViewById(R.id.login_edittext_password);

		Log.d("lanviza-secure-viewid", String.valueOf(R.id.login_edittext_username));
		Log.d("lanviza-secure-viewid", String.valueOf(R.id.login_edittext_password));

		forgotPassTextView = (TextView) view.findViewById(R.id.login_forgotten_password_textview);
		TextView signupTextView = (TextView) view.findViewById(R.id.login_signup_textview);
		Button loginButton = (Button) view.findViewById(R.id.login_login_button);
		// Only the non-Partena flavor underlines the two links; the Partena flavor styles the
		// signup text with spans below instead.
		if (!Partenamut.IS_PARTENA) {
			signupTextView.setPaintFlags(signupTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			forgotPassTextView.setPaintFlags(forgotPassTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		signupTextView.setOnClickListener(this);
		forgotPassTextView.setOnClickListener(this);
		loginButton.setOnClickListener(onClickLogin);
		loginField.setOnFocusChangeListener(this);
		passwordField.setOnFocusChangeListener(this);

		if (Partenamut.IS_PARTENA) {
			SpanUtil.setSpans(signupTextView, new SpanUtil(getActivity(), signupTextView.getText().toString(), true, R.style.ButtonTextMainLabel_Bold),
					new SpanUtil(getActivity(), getString(R.string.login_create_account), R.style.ButtonTextSubLabel_Normal));
		}
		if (Partenamut.IS_PARTENA) {
			TextView desktopInfosTextView = (TextView) view.findViewById(R.id.login_desktop_version_infos_textview);
			// The three leading spaces leave room for the icon: the image span covers index 0 to
			// 1, replacing the first space, and the two other spaces separate it from the message.
			SpannableStringBuilder ssb = new SpannableStringBuilder("   ");
			ssb.append(getString(R.string.login_desktop_version_infos_message));
			ssb.setSpan(
					new CenteredImageSpan(getContext(), R.drawable.ic_infos),
					0,
					1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			);
			desktopInfosTextView.setText(ssb);
			view.findViewById(R.id.login_desktop_version_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = webVersionUrl();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
		}
	}

	/**
	 * Held as a field so the login button has its own listener; the shared onClick of this class
	 * only handles the signup and forgotten-password views.
	 */
	private View.OnClickListener onClickLogin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onLoginClicked(v);
		}
	};

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Restore preferences
		SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
		// Reads the same "username" key that onLoginClicked writes. Both use the activity's own
		// preferences, so the value only survives within the same activity class.
		String loginSaved = settings.getString("username", "");
		loginField.setText(loginSaved);
		if (!loginSaved.equals(""))
			mRememberLoginCheckBox.setChecked(true);


		// In debug builds the fields are prefilled per flavor and environment, overriding any
		// restored username.
		if (Partenamut.DEBUG) {
			if (Partenamut.IS_PARTENAMUT) {
				if (!Partenamut.IS_PRODUCTION) {
					loginField.setText("standard");
					passwordField.setText("PASSWORD_PLACEHOLDER");
				}
			}
			else {
				if (Partenamut.IS_PRODUCTION) {
					loginField.setText("00000000000");
					passwordField.setText("PASSWORD_PLACEHOLDER");
				}
				else {
					loginField.setText("test-user");
					passwordField.setText("PASSWORD_PLACEHOLDER");
				}
			}
		}

		// Registered after the restored username may have called setChecked(true), so restoring
		// never fires this listener or its tracking events.
		mRememberLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only checking the box is tracked; unchecking sends nothing.
				if (isChecked) {
					TrackingHelper.sendEvent(TrackingHelper.SCREEN_NAME_LOGIN, AnalyticsDimension.sessionDimensions(getActivity()),
											 new AnalyticsEvent("set", "save",
																"save_username", null));

					sendAnalyticsEvent("save_username");
					TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_SELECT, "save_username", TealiumHelper.ATTR_GOK_ACCESS);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the signup case sets url. The forgotten-password case opens its own browser intent,
		// leaves url null and skips the final block.
		String url = null;
		switch (v.getId()) {
		case R.id.login_signup_textview:
			url = gokhomePageUrl();
			TrackingHelper.sendEvent(TrackingHelper.SCREEN_NAME_LOGIN, AnalyticsDimension.sessionDimensions(getActivity()),
									 new AnalyticsEvent("signin", "create",
														"create_account", null));

			TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_OUTBOND_LINK, "register", TealiumHelper.ATTR_GOK_ACCESS);
			sendAnalyticsEvent("signup");
			break;
		case R.id.login_forgotten_password_textview:
			if (Partenamut.IS_PARTENA)
				changePassword();
			else
				changeCredentials();
			break;
		}

		if (url != null) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
	}

	/**
	 * Non-Partena recovery path: opens credentialsChangeURL after sending the same three
	 * forgot_password events as changePassword.
	 */
	private void changeCredentials() {
		String url = credentialsChangeURL();
		TrackingHelper.sendEvent(TrackingHelper.SCREEN_NAME_LOGIN, AnalyticsDimension.sessionDimensions(getActivity()),
								 new AnalyticsEvent("signin", "retrieve",
													"forgot_password", null));

		sendAnalyticsEvent("forgot_password");
		TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_OUTBOND_LINK, "forgot_password", TealiumHelper.ATTR_GOK_ACCESS);

		// Open the recovery page in the browser.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Opens passwordChangeURL in the browser after tracking. The locked and inactive dialogs also
	 * call it from their positive buttons.
	 */
	private void changePassword() {
		String url = passwordChangeURL();
		TrackingHelper.sendEvent(TrackingHelper.SCREEN_NAME_LOGIN, AnalyticsDimension.sessionDimensions(getActivity()),
								 new AnalyticsEvent("signin", "retrieve",
													"forgot_password", null));

		sendAnalyticsEvent("forgot_password");
		TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_OUTBOND_LINK, "forgot_password", TealiumHelper.ATTR_GOK_ACCESS);

		// Open the recovery page in the browser.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	public void onLoginClicked(View v) {
		SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The login is lowercased with a fixed English locale, so "JDoe" is sent and saved as
		// "jdoe" whatever the device language. The password keeps its case.
		final String login = loginField.getText().toString().toLowerCase(Locale.ENGLISH);
		final String password = passwordField.getText().toString();


		// Whitespace-only input is rejected here, e.g. a password of "   ". A non-blank password
		// is still sent untrimmed.
		if (login.trim().length() == 0 || password.trim().length() == 0) {
			AppUtils.showDialog(
					new MaterialDialog.Builder(getActivity()).content(R.string.login_dialog_error_credentials_message).positiveText("OK").build());
		}
		else {

			// Remember me
			if (mRememberLoginCheckBox.isChecked()) {
				// Save username in SharedPreferences
				if (login != null && !"".equals(login))
					editor.putString("username", login);
			}
			else {
				// Unchecking the box deletes any saved username on the next submit, so a
				// remembered name is lost once the user logs in without the box checked.
				editor.remove("username");
			}

			// Commit the edits!
			editor.commit();

			// Maintenance
			if (AppUtils.isInMaintenancePeriod()) {

				// During maintenance no credentials are checked. The Partenamut flavor shows the
				// maintenance dialog, while the other flavor marks the user as connected and
				// refreshes the host activity.
				if (Partenamut.IS_PARTENAMUT) {
					AppUtils.showMaintenanceDialog(getActivity(), null);
					TrackingHelper.sendScreen(getActivity(), "home olk messaging");
				}
				else {
					PartenamutParams.getOmnimutParams().setConnected(true);
					MainPagerActivity act = (MainPagerActivity) getActivity();
					if (act != null) {
						act.refreshFragments();
						act.supportInvalidateOptionsMenu();
					}
				}
			}
			else {

				// Check connexion to API
				if (mLoginDialog == null) {
					mLoginDialog = new MaterialDialog.Builder(getActivity()).content(R.string.login_label_connexion)
							.progress(true, 0)
						    .widgetColorRes(R.color.color_blue_account)
							.build();
				}
				// show() is wrapped because it can throw when the activity is no longer in a state
				// to show a window. The login check goes on either way.
				try {
					mLoginDialog.show();
				}
				catch (Exception e) {

				}

				TrackingHelper.sendEvent(TrackingHelper.SCREEN_NAME_LOGIN, AnalyticsDimension.sessionDimensions(getActivity()),
										 new AnalyticsEvent("signin", "login",
															"connection", null));

				sendAnalyticsEvent("connection");

				TealiumHelper.trackEvent("login", "button_login", TealiumHelper.ATTR_GOK_ACCESS);
				// The check runs off the main thread; onPostExecute runs back on it. Branches are
				// tested in order, and each failing branch dismisses the progress dialog itself.
				new CheckPasswordTask() {
					@Override
					protected void onPostExecute(AccountInfos result) {
						super.onPostExecute(result);
						// A screen left or rotated meanwhile has no activity to answer on.
						if (!isAdded()) return;
						// A null result means the check returned no account data, so the API
						// maintenance message is shown.
						if (result == null) {
							hideProgressDialog();
							new MaterialDialog.Builder(getActivity()).content(getString(R.string.error_api_maintenance))
									.positiveText(R.string.activity_alert_ok)
									.build()
									.show();
						}
						else if (result.wrongPassword) {
							hideProgressDialog();
							AppUtils.showDialog(
									new MaterialDialog.Builder(getActivity()).content(R.string.login_dialog_error_credentials_message)
											.positiveText("OK")
											.build());
						}
						else // Locked account
						if (result.locked) {
							hideProgressDialog();

							String action = getString(R.string.login_dialog_error_locked_action);
							// The action text is formatted into the message, then wrapped in an
							// anchor to the recovery URL. showErrorLoginDialog renders it as a
							// clickable link, and the positive button opens the same page.
							String msg = getString(R.string.login_dialog_error_locked_message, action)
									.replace(action, "<a href=\"" + passwordChangeURL() + "\">" + action + "</a>");
							showErrorLoginDialog(msg, null, new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									super.onPositive(dialog);
									changePassword();
								}
							});
						}
						else // Inactive account
						if (!result.active && ("NotYetActivated".equals(result.deactivationReason)||
								"".equals(result.deactivationReason))) {
							hideProgressDialog();

							String action = getString(R.string.login_dialog_error_inactive_action);
							String message = String.format(getString(R.string.login_dialog_error_inactive_message), action);
							message = message.replace(action, "<a href=\"" + passwordChangeURL() + "\">" + action + "</a>");
							showErrorLoginDialog(message, null, new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									super.onPositive(dialog);
									changePassword();
								}
							});
						}
						else // Inactive account with user change password
						if (!result.active && "User".equalsIgnoreCase(result.deactivationReason)) {
							hideProgressDialog();

							String action = getString(R.string.login_dialog_error_inactive_action_change_password);
							String message = String.format(getString(R.string.login_dialog_error_inactive_message_user_change_password), action);
							message = message.replace(action, "<a href=\"" + passwordChangeURL() + "\">" + action + "</a>");
							showErrorLoginDialog(message, null, new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									super.onPositive(dialog);
									changePassword();
								}
							});
						}
						else // All inactive account except "NotYetActivated"
						if (!result.active && !"NotYetActivated".equals(result.deactivationReason)) {
							hideProgressDialog();

							try {
								String msg = getString(R.string.login_dialog_error_disabled_message);
								String btnText = getString(R.string.dialog_action_call);
								showErrorLoginDialog(msg, btnText, new MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(MaterialDialog dialog) {
										super.onPositive(dialog);
										AppUtils.showCall(getActivity(), getString(R.string.login_dialog_error_disabled_phone_number));
									}
								});
							}
							catch (Exception e) {}
						}
						else {
							// Passwords changed before this date are sent lowercased
							Calendar cal = Calendar.getInstance();
							// The cutoff moment depends on the flavor. The progress dialog stays
							// visible here because logUser's LoginTask dismisses it.
							if (Partenamut.IS_PARTENA)
								cal.set(2017, 3, 26, 4, 0, 0);
							else
								cal.set(2017, 5, 28, 4, 0, 0);
							Date d = result.passwordChangedDate;
							// A missing passwordChangedDate sends the password as typed. A date
							// before the cutoff sends it lowercased with the default locale.
							if (d != null && d.before(cal.getTime())){
								logUser(login, password.toLowerCase());
							}
							else{
								logUser(login, password);
							}
						}
					}
				}.execute(login, password);
			}
		}
	}

	@NonNull
	private String credentialsChangeURL() {
		// For the Partena flavor this returns the same path as passwordChangeURL. The other flavor
		// appends the preferred language plus "_BE", e.g. "fr" gives "fr_BE".
		if (Partenamut.IS_PARTENA)
			return PartenamutParams.getWebBaseUrl("login/credentials-recovery.html");
		else
			return "https://www.insurer.example/MyAccount/credentials_recovery.htm?language=" + PASharedPrefs.getInstance(getActivity()).getPreferredLanguage() + "_BE";
	}

	@NonNull
	private String passwordChangeURL() {
		if (Partenamut.IS_PARTENA)
			return PartenamutParams.getWebBaseUrl("login/credentials-recovery.html");
		else
			return "https://www.insurer.example/MyAccount/password_recovery.htm?language=" + PASharedPrefs.getInstance(getActivity()).getPreferredLanguage() + "_BE";
	}

	@NonNull
	private String gokhomePageUrl() {
		if (Partenamut.IS_PARTENA)
			return PartenamutParams.getWebBaseUrl("creation/first-step.html");
		else
			return "https://www.insurer.example/MyAccount/registration.htm?language=" + PASharedPrefs.getInstance(getActivity()).getPreferredLanguage() + "_BE";
	}

	/**
	 * Opened by the desktop-version button that onViewCreated adds only for the Partena flavor.
	 */
	private String webVersionUrl() {
		return PartenamutParams.getWebBaseUrl("login.html");
	}

	/**
	 * Runs the real login with the credentials chosen in onLoginClicked. If the fragment is
	 * detached by then, no task starts and the progress dialog is left as it is.
	 */
	private void logUser(final String login, final String password) {
		TrackingHelper.sendEvent(TrackingHelper.SCREEN_NAME_LOGIN, AnalyticsDimension.sessionDimensions(getActivity()),
								 new AnalyticsEvent("signin", "login",
								 					"connection", null));
		sendAnalyticsEvent("connection");
		TealiumHelper.trackEvent("login", "button_login", TealiumHelper.ATTR_GOK_ACCESS);
		if (isAdded() && getActivity() != null) {
			LoginTask loginTask = new LoginTask(getActivity()) {
				@Override
				protected void onPostExecute(Boolean success) {
					// Dismissed first so that every result, success or failure, clears the dialog
					// opened in onLoginClicked.
					hideProgressDialog();
					if (!success) {
						// Hides the login_layout_loading view on failure; errorMessage comes from
						// the LoginTask itself.
						layoutLoading.setVisibility(View.GONE);
						// A screen left or rotated meanwhile has no activity to show the error on.
						if (isAdded())
							new MaterialDialog.Builder(getActivity()).content(errorMessage)
								.positiveText(R.string.activity_alert_ok)
								.build()
								.show();
					}
					else {
						try {
							// After success, copies the password and user id held by OmnimutParams
							// into PrefsHelper preferences under "insurance" and "name". Any
							// failure is only printed and login goes on.
							PrefsHelper.getPrefs(getActivity().getApplicationContext())
									.edit()
									.putString("insurance", PartenamutParams.getOmnimutParams().getPassword())
									.putString("name", PartenamutParams.getOmnimutParams().getUserId())
									.apply();
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						// Set before the redirect so the host's refreshFragments already sees the
						// user as connected.
						PartenamutParams.getOmnimutParams().setConnected(true);

						TealiumHelper.setLoginState();

						TealiumHelper.setUserOrgId("526");

						// Checked again because the fragment can be detached while the task runs;
						// notification login and redirect then do not run.
						if (isAdded() && getActivity() != null) {
							NotificareUtils.onUserLoggedIn();

							redirectOnLogin();
						}

					}
				}
			};
			loginTask.execute(login, password);
		}
	}

	/**
	 * Decides where a logged-in user lands. Every path ends by refreshing the host's fragments and
	 * options menu, either at once or after a delay.
	 */
	private void redirectOnLogin() {
		final MainPagerActivity act = (MainPagerActivity) getActivity();
		if (act != null) {
			if (act.shouldRedirectToRefunds()) {
				// Go to My Refunds screen.
				act.setRedirectToRefunds(false);
				act.startActivity(MyAccountActivity.newIntent(act, MyAccountActivity.TYPE_REFUNDS));

				// Refresh the tabs after a short delay.
				final Handler handler = new Handler();
				// act is captured as a final local, so the delayed refresh still targets this
				// activity even if the fragment detaches in the meantime.
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						act.refreshFragments();
						act.supportInvalidateOptionsMenu();
					}
				};
				handler.postDelayed(runnable, 1500);
			}
			else {
				// Debug builds always show the fingerprint screen. Otherwise it needs the
				// first-time flag, fingerprint hardware and at least one enrolled fingerprint.
				if (Partenamut.DEBUG || (PASharedPrefs.getInstance().getTouchIDFirstTime() && Reprint.isHardwarePresent() && Reprint.hasFingerprintRegistered())) {
					final Intent finger = new Intent(act, FingerPrintActivity.class);
					finger.putExtra(FingerPrintActivity.EXTRA_FROM_DASHBOARD, true);
					act.startActivity(finger);
					// A zero-duration transition makes the fingerprint screen appear without an
					// animation; the tabs are refreshed behind it after the delay.
					act.overridePendingTransition(0, 0);
					final Handler handler = new Handler();
					final Runnable r = new Runnable() {
						public void run() {
							act.refreshFragments();
							act.supportInvalidateOptionsMenu();
						}
					};

					handler.postDelayed(r, 2000);
				}
				else {
					act.refreshFragments();
					act.supportInvalidateOptionsMenu();
				}
			}
		}
	}

	/**
	 * Safe to call when no dialog was ever created; errors from dismissing are ignored.
	 */
	private void hideProgressDialog() {
		if (mLoginDialog != null) {
			try {
				mLoginDialog.dismiss();
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Parses msg as HTML so the anchors inserted by the callers become links. The callback handles
	 * the positive button, and the negative button uses the general cancel text.
	 */
	private void showErrorLoginDialog(String msg, String btnText, MaterialDialog.ButtonCallback callback) {
		try {
			final MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).content(Html.fromHtml(msg))
					.positiveText(btnText)
					.negativeText(R.string.general_cancel)
					.callback(callback)
					.build();
			dialog.show();
			// Runs after show(). The link movement method makes the anchor in the content tappable
			// instead of plain styled text.
			dialog.getContentView().setMovementMethod(LinkMovementMethod.getInstance());
		}
		catch (Exception e) {}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {

			final String screenName = TrackingHelper.SCREEN_NAME_LOGIN;
			// Any view other than the username field counts as the password field; only the two
			// fields register this listener.
			final String action = v.getId() == R.id.login_edittext_username ? "field_username" : "field_password";

			TrackingHelper.sendEvent(screenName, AnalyticsDimension.sessionDimensions(getActivity()),
									 new AnalyticsEvent("signin", "input", action, null));
			TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_INPUT, action, TealiumHelper.ATTR_GOK_ACCESS);
			sendAnalyticsEvent(action);
		}
	}


	/**
	 * Returns null until onViewCreated has bound the field.
	 */
	public EditText getPasswordField() {
		return passwordField;
	}

	public EditText getLoginField() {
		return loginField;
	}

}
