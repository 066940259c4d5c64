/*
 * Static helpers for the app's screens: applying the stored language, launching calls, mail, maps,
 * web and store pages through intents, a timed rating prompt, maintenance dialogs, keyboard and
 * dialog visibility, JSON, XML and amount formatting, and a retry loop. Most helpers read shared
 * state through PASharedPrefs or PartenamutParams and hold none of their own. The intent launchers
 * mostly catch the case where no app handles the intent, so callers get a toast, a printed trace
 * or nothing instead of an exception.
 */
package be.alrator.android.partenamut.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import be.alrator.android.partenamut.AppConstants;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.views.PADialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pub.devrel.easypermissions.EasyPermissions;

public class AppUtils {

	public static void usePreferredLanguage(Activity activity) {
		// A null preference leaves the current configuration untouched, so the device language
		// stays in effect.
		String preferredLanguage = PASharedPrefs.getInstance(activity).getPreferredLanguage();
		if (preferredLanguage != null) {
			Resources res = activity.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			// The stored code is lowercased before building the Locale, e.g. "FR" becomes "fr".
			// Both the deprecated locale field and setLocale on API 17+ are set so that older and
			// newer releases both see the change.
			Locale l = new Locale(preferredLanguage.toLowerCase());
			conf.locale = l;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				conf.setLocale(l);
			}
			res.updateConfiguration(conf, dm);
		}
	}

	public static void showCall(Context activity, String number){
		// ACTION_CALL dials straight away and so needs CALL_PHONE. Without it the permission is
		// requested and no call is placed this time, so the user has to trigger the action again.
		if (EasyPermissions.hasPermissions(activity, Manifest.permission.CALL_PHONE)){

			// Empty text, null and the literal text "null" are all rejected, so a missing number
			// from text data places no call.
			if(number != null && number.length() > 0 && !number.equals("null")){
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// Spaces are stripped, so "02 123 45 67" becomes tel:021234567.
				callIntent.setData(Uri.parse("tel:"+number.replaceAll(" ", "")));
				try {
					activity.startActivity(callIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			// Do not have permissions, request them now
			int permissionRequestID = 99;
			// The cast means this branch needs an Activity, and any other Context throws
			// ClassCastException here. The request code 99 is what the permission result callback
			// receives.
			EasyPermissions.requestPermissions((Activity) activity, activity.getString(R.string.permission_rationale_phone),
					permissionRequestID, Manifest.permission.CALL_PHONE);
		}
	}

	/** Envoyer un email **/
	public static void sendEmail(Activity activity, String[] addresses, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		// The body is prefixed with a newline before it is handed to the mail app.
		intent.putExtra(Intent.EXTRA_TEXT, "\n" + body);
		if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);

		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity,"Your device can't send an email", Toast.LENGTH_SHORT).show();
		}
	}

	public static void startNavigation(Activity activity, double latitude , double longitude) {
		// %s formats each double with Double.toString, so the decimal point stays a dot in any
		// locale, e.g. "50.85,4.35". The geo URI then searches at those coordinates.
		String uriString = String.format("%s,%s",latitude, longitude);
		Uri gmmIntentUri = Uri.parse("geo:0,0?q="+uriString);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			activity.startActivity(mapIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity,"Your device can't compute the itinerary. Install a GPS app", Toast.LENGTH_SHORT).show();
		}
	}

	public static void showWeb(Context activity, String url){
		try {
			// When no app can open the URL, nothing happens and the caller gets no signal.
			Intent loadIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(loadIntent);
		} catch( ActivityNotFoundException e ) {
		}
	}

	public static void showAppointment(Context activity){
		showWeb(activity, getAppointmentUrl());
	}

	public static String getAppointmentUrl(){
		// The IS_PARTENA flag picks which page is returned, and only the first variant appends the
		// preferred language as a query parameter.
		return Partenamut.IS_PARTENA ?
				"https://www.partena-tools.be/afsprakenfrontend/index.php?&language=" + PASharedPrefs.getInstance().getPreferredLanguage() :
				"https://www.partenamut.be/MyPartenamut/contactez-nous_public.htm"; //Mettre le lien MM par défaut
	}

	public static void showRateDialog(Context activity){
		final PASharedPrefs prefs = PASharedPrefs.getInstance(activity);

		// Prompt timing in milliseconds: one day times 20 before the first prompt, and one day
		// times interval (5) between later prompts.
		int interval = 5;
		long timer = 1000 * 60 * 60 * 24;

		// A zero timestamp means the prompt was never armed. It is stamped now with the 20-day
		// wait, so the very first call never shows the dialog, which can appear only on a call
		// more than 20 days later.
		if(prefs.getLastRatePopupShown() == 0) {
			prefs.setLastRatePopupShown(System.currentTimeMillis());
			timer *= 20;
		} else {
			timer *= interval;
		}

		// Example: if the last stamp was 6 days ago, 6 days exceed the 5-day timer and the dialog
		// shows, unless the user already rated or declined.
		if(!prefs.getHasRated() && System.currentTimeMillis() - prefs.getLastRatePopupShown() > timer){
			final Context context = activity;
			new MaterialDialog.Builder(context)
					.iconRes(R.mipmap.ic_launcher)
					.title(R.string.rate_dialog_title)
					.cancelable(false)
					.content(R.string.rate_dialog_message)
					.items(context.getString(R.string.rate_dialog_ok), context.getString(R.string.rate_dialog_cancel))
					.negativeText(context.getString(R.string.rate_dialog_no))
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onNegative(MaterialDialog dialog) {
							super.onNegative(dialog);
							// Choosing the negative button marks the app as rated, which stops all
							// further prompts.
							prefs.setHasRated(true);
						}
					})
					.itemsCallback(new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
							switch (i) {
								case 0:
									// Only item 0 opens the store page and stops future prompts.
									// Item 1 just restarts the 5-day wait through the stamp below.
									showWeb(context, "market://details?id=be.alrator.android.partena");
									prefs.setHasRated(true);
									break;
							}
							prefs.setLastRatePopupShown(System.currentTimeMillis());
						}
					}).build().show();
			// Stamping right after show restarts the wait even while the dialog is still open, so
			// the next call can't show it again.
			prefs.setLastRatePopupShown(System.currentTimeMillis());
		}
	}

	public static boolean isEmailValid(String email) {
		String EMAIL_REGEX = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
		return EMAIL_PATTERN.matcher(email).matches();
	}

	public static boolean isPartena(){
		return Partenamut.IS_PARTENA;
	}

	public static boolean isInMaintenancePeriod(){
		// Maintenance is signalled only by a message being present in the loaded parameters, not
		// by its content.
		return PartenamutParams.getOmnimutParams().maintenanceMessage != null;
	}

	public static PADialog showMaintenanceDialog(Context context, String maintenanceMessage){
        PADialog response = new PADialog(context);
        // A null argument falls back to the message held in the parameters. The dialog is returned
        // so that callers can dismiss it later.
        response.setMessageHtml(maintenanceMessage == null ?
                PartenamutParams.getOmnimutParams().maintenanceMessage :
                maintenanceMessage);
        response.show();
		return response;
	}

	/** Vérifier si la connexion internet est active **/
	public static boolean hasNetworkConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network, e.g. in airplane mode, counts as no connection.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static int toDP(Context context, float dp){
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Rounds up so that small sizes never collapse to zero: 3dp at density 1.5 gives 4.5,
		// returned as 5.
		return (int)Math.ceil(dp * displayMetrics.density);
	}

	/**
	 * Returns the largest picture size of any back camera in megapixels. It returns -1 when there
	 * is no back camera, and 5 when any camera call throws.
	 */
	public static float getBackCameraResolutionInMp() {
		try {
			long maxPictureResolution = -1;
			float resolution = -1;
			int numberOfCameras = Camera.getNumberOfCameras();
			// For each available back camera
			for (int camId = 0; camId < numberOfCameras; camId++) {
				Camera.CameraInfo camInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(camId, camInfo);
				if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					// Get the camera to fetch the available resolution
					Camera camera = Camera.open(camId);
					Camera.Parameters params = camera.getParameters();
					// For each picture size available on the camera
					for (int size=0; size < params.getSupportedPictureSizes()
							.size(); size++) {
						// Calculate the resolution of the picture
						long mpResolution = params.getSupportedPictureSizes().get(size).width * params.getSupportedPictureSizes().get(size).height;
						if (mpResolution > maxPictureResolution) {
							// Divides by 1,024,000, so 12,000,000 pixels are reported as about
							// 11.72.
							resolution = mpResolution / 1.024E06F;
							maxPictureResolution = mpResolution;
						}
					}
					camera.release();
				}
			}
			return resolution;
		} catch (Exception e) {
			return 5f;
		}
	}

	public static void debugLogXMLString(org.w3c.dom.Document xmlDoc) {
		// Runs only in debug builds. Any transform failure is swallowed, so logging never breaks
		// the caller.
		if (Partenamut.DEBUG) {
			try {
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				StringWriter writer = new StringWriter();
				transformer.transform(new DOMSource(xmlDoc), new StreamResult(writer));
				// Line breaks are removed so that the whole document fits one log entry.
				String output = writer.getBuffer().toString().replaceAll("\n|\r", "");
				Log.d("XML output", output);
			} catch (Exception e) {
				// Do nothing
			}
		}
	}

	/**
	 * Masquer le clavier Android
	 * @param context Le context de votre vue ou activité
	 */
	public static void hideKeyboard(Context context){
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			// Needs an Activity with a focused view. A plain Context is logged as a cast failure,
			// and no focused view gives a NullPointerException that is only printed.
			inputManager.hideSoftInputFromWindow (((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (ClassCastException e){
			Log.e("ITKit", "Le Context ne peut pas être converti en Activity");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Afficher le clavier Android
	 * @param context Le context de votre vue ou activité
	 */
	public static void showKeyboard(Context context, EditText contentView){
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(contentView, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void downloadApp(Context context, String packageName) {
		try {
			// The market: scheme opens the store app. If none is installed, the web store page is
			// tried, and a failure there propagates to the caller.
			context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}

	}

	/**
	 * Lire une valeur dans l'objet JSON à la clé passée
	 * @param json les données au format JSON
	 * @param key la clé indiquant quelle valeur chercher dans l'objet JSON
	 * @return la valeur de la key présente dans le JSON, null si la clé n'existe pas
	 */
	public static <T> T valueFromJson(String json, String key){
		T value;

		try {
			JSONObject jsonObject = new JSONObject(json);
			// The cast is unchecked, so a value of the wrong type is not caught here but throws
			// ClassCastException where the caller assigns it. Malformed JSON and a missing key
			// both give null.
			value = (T) jsonObject.get(key);
		} catch (JSONException e) {
			e.printStackTrace();
			value = null;
		}

		return value;
	}

	public static <T> T valueFromJson(JSONObject json, String key){
		T value;

		try {
			// Same lookup on an already parsed object. A missing key gives null, and a wrong type
			// fails at the caller's assignment.
			value = (T) json.get(key);
		} catch (JSONException e) {
			e.printStackTrace();
			value = null;
		}

		return value;
	}

	public static Double doubleFromObject(Object object){

        // Integer and Float are widened to Double. A Double or null passes through the final cast,
        // and any other type, such as Long or String, throws ClassCastException.
        if (object instanceof Integer) {
            int i = (int)object;
            return Double.valueOf(i);
        }

        if (object instanceof Float) {
            float f = (float)object;
            return Double.valueOf(f);
        }

        return (Double) object;

    }

	public static String getXMLValue(Element element, String attr) {
		// Takes the first descendant with that tag. When none exists, item(0) is null and the
		// result is an empty string.
		return getXMLElementValue(element.getElementsByTagName(attr).item(0));
	}

	public static String getXMLElementValue(Node node) {
		final StringBuilder sb = new StringBuilder();
		// Returns the value of the first direct text child only. A null node, a node without
		// children or one holding only elements yields "", and text nested deeper is not read.
		if (node != null && node.hasChildNodes()) {
			Node childNode = node.getFirstChild();
			while (childNode != null) {
				if (childNode.getNodeType() == Node.TEXT_NODE) {
					return childNode.getNodeValue();
				}
				childNode = childNode.getNextSibling();
			}
		}
		return sb.toString();
	}

	public static String getDisplayAmount(double amount){
		// %.2f uses the default locale, so 12.5 becomes "12.50" or "12,50" before it is placed
		// into the euro format.
		return String.format(AppConstants.EURO_DEVISE_FORMAT, String.format("%.2f", amount));
	}

	public static String getDisplayAmount(String amount){
		try {
			// A parseable string is rounded like the double overload, e.g. "7.1" gives "7.10".
			// Anything that fails to parse, null included, is inserted as given.
			return getDisplayAmount(Double.valueOf(amount));
		} catch (Exception e) {
			return String.format(AppConstants.EURO_DEVISE_FORMAT, amount);
		}
	}

	public static Dossier getConnectedMember(){
		// The connected member is the first dossier, so an empty list throws
		// IndexOutOfBoundsException.
		return PartenamutParams.getOmnimutParams().getDossiers().get(0);
	}


	public static int toDP(Context context, int dp){
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Same rounding as the float overload; the int is widened to float before multiplying.
		return (int)Math.ceil(dp * displayMetrics.density);
	}

	public static void showDialog(MaterialDialog dialog){
		try {
			// Any failure of show is ignored.
			dialog.show();
		} catch (Exception e){
		}
	}

	public static void hideDialog(MaterialDialog dialog){
		try {
			// Tries dismiss first and falls back to hide. If both throw, nothing is reported.
			dialog.dismiss();
		} catch (Exception e){
			try {
				dialog.hide();
			} catch (Exception ex){

			}
		}
	}


	//région retryOnFailure

	public static void retryOnFailure(Runnable runnable, long millisecDelay){
		// These overloads create a Handler on the calling thread, so they must run on a thread
		// with a Looper. Here a null count means the retries never stop.
		retryOnFailure(runnable, millisecDelay, null, new Handler(), null);
	}

	public static void retryOnFailure(Runnable runnable, long millisecDelay, int count){
		retryOnFailure(runnable, millisecDelay, count, new Handler(), null);
	}

	public static void retryOnFailure(Runnable runnable, long millisecDelay, int count, RetryFailureCallback callback){
		retryOnFailure(runnable, millisecDelay, count, new Handler(), callback);
	}

	public static void retryOnFailure(final Runnable runnable, final long millisecDelay, @Nullable final Integer count, final Handler handler, final RetryFailureCallback callback){
		Log.d("retryOnFailure()", "\nRemaining retries : " + count);

		try {
			// The first attempt runs synchronously on the caller's thread. Later attempts run on
			// the handler's thread after the delay.
			runnable.run();
		} catch (Exception e){
			// Example with count 2: the first run and two retries make three attempts, and the
			// callback fires only after the third fails. With a null count, failures repeat
			// forever and the callback is never called.
			if(count == null || count > 0){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						retryOnFailure(runnable, millisecDelay, count == null ? null : count - 1, handler, callback);
					}
				}, millisecDelay);
			} else if(callback != null) callback.onNotCompleted();
		}
	}


	/**
	 * Callback appelé si tous les nouveaux essais ont échoué
	 */
	public static abstract class RetryFailureCallback {
		public abstract void onNotCompleted();
	}
	//endregion

	public static Date parseDate(DateFormat dateFormat, String date){
		try {
            // Any parse failure or null input returns null instead of throwing.
            return dateFormat.parse(date);
        } catch (Exception e) {
            return null;
        }
	}


}
