/*
 * Keeps the app's default SharedPreferences in a singleton with one getter and setter pair per
 * stored setting. getInstance(Context) creates the instance and loads the preferences. The
 * no-argument getInstance only returns what was created earlier, so it yields null until the
 * Context variant has run. Every setter goes through insert, which picks the typed editor call
 * from the value's runtime type and removes the key on null. Every getter reads the preferences
 * directly with its own default. Setting the preferred language also passes it to TealiumHelper,
 * AppUtils and NotificareUtils.
 */
package be.alrator.android.partenamut.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;

public class PASharedPrefs {

    private static PASharedPrefs instance;
    /**
     * Static and shared by all callers; init must have set it, directly or through
     * getInstance(Context), before any getter or setter is used.
     */
    private static SharedPreferences mSharedPreferences;

    public static PASharedPrefs getInstance() {
        // Null until getInstance(Context) has been called once.
        return instance;
    }

    public static PASharedPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new PASharedPrefs();
        }
        // Checked apart from the instance, so the Context variant also loads the preferences when
        // the instance already existed but init never ran.
        if (mSharedPreferences == null) {
            init(context);
        }
        return instance;
    }

    public static void init(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Null removes the key, so the matching getter falls back to its default. A type missing from
     * the chain below, such as Double, changes nothing and an empty edit is applied. apply writes
     * to disk in the background, while reads from the same preferences see the change at once.
     */
    public void insert(String key, Object value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            }
        }
        editor.apply();
    }

    private static final String KEY_PREFERRED_LANGUAGE = "PreferredLanguage";

    /**
     * In order: TealiumHelper gets the language, the value is stored, AppUtils applies it to the
     * given activity, then NotificareUtils is updated.
     */
    public void setPreferredLanguage(Activity context, String preferredLanguage) {
        TealiumHelper.setUserLanguage(preferredLanguage);
        insert(KEY_PREFERRED_LANGUAGE, preferredLanguage);
        AppUtils.usePreferredLanguage(context);
        NotificareUtils.updateLanguage(preferredLanguage);
    }

    public String getPreferredLanguage() {
        // Null when no language has been stored.
        return mSharedPreferences.getString(KEY_PREFERRED_LANGUAGE, null);
    }

    private static final String KEY_APP_VERSION = "AppVersion";

    public void saveAppVersion() {
        // Stores the fixed value 60 whatever build is running; getAppVersion returns 1 if this was
        // never called.
        insert(KEY_APP_VERSION, 60);
    }

    public int getAppVersion() {
        return mSharedPreferences.getInt(KEY_APP_VERSION, 1);
    }

    private static final String KEY_HIDE_UPDATE_DIALOG = "HideUpdateDialog";

    /**
     * A null Boolean removes the key, so getHideUpdateDialog reads false again; the same holds for
     * the other Boolean setters.
     */
    public void setHideUpdateDialog(Boolean hideUpdateDialog) {
        insert(KEY_HIDE_UPDATE_DIALOG, hideUpdateDialog);
    }

    public Boolean getHideUpdateDialog() {
        return mSharedPreferences.getBoolean(KEY_HIDE_UPDATE_DIALOG, false);
    }

    private static final String KEY_HAS_RATED = "HasRated";

    public void setHasRated(Boolean hasRated) {
        insert(KEY_HAS_RATED, hasRated);
    }

    public Boolean getHasRated() {
        return mSharedPreferences.getBoolean(KEY_HAS_RATED, false);
    }

    private static final String KEY_LAST_RATE_POPUP_SHOWN = "LastRatePopupShown";

    public void setLastRatePopupShown(long lastrateTimestamp) {
        insert(KEY_LAST_RATE_POPUP_SHOWN, lastrateTimestamp);
    }

    public long getLastRatePopupShown() {
        // 0 when no popup time has been stored.
        return mSharedPreferences.getLong(KEY_LAST_RATE_POPUP_SHOWN, 0);
    }

    private static final String KEY_FORM_FIRST_NAME = "FormFirstName";

    public void setFormFirstName(String formFirstName) {
        insert(KEY_FORM_FIRST_NAME, formFirstName);
    }

    public String getFormFirstName() {
        // Form fields read as the empty string, not null, when unset.
        return mSharedPreferences.getString(KEY_FORM_FIRST_NAME, "");
    }

    private static final String KEY_FORM_LAST_NAME = "FormLastName";

    public void setFormLastName(String formLastName) {
        insert(KEY_FORM_LAST_NAME, formLastName);
    }

    public String getFormLastName() {
        return mSharedPreferences.getString(KEY_FORM_LAST_NAME, "");
    }

    private static final String KEY_FORM_EMAIL = "FormEmail";

    public void setFormEmail(String formEmail) {
        insert(KEY_FORM_EMAIL, formEmail);
    }

    public String getFormEmail() {
        return mSharedPreferences.getString(KEY_FORM_EMAIL, "");
    }

    private static final String KEY_FORM_PHONE = "FormPhone";

    public void setFormPhone(String formPhone) {
        insert(KEY_FORM_PHONE, formPhone);
    }

    public String getFormPhone() {
        return mSharedPreferences.getString(KEY_FORM_PHONE, "");
    }

    private static final String KEY_CARD_FIRST_NAME = "CardFirstName";

    public void setCardFirstName(String cardFirstName) {
        insert(KEY_CARD_FIRST_NAME, cardFirstName);
    }

    public String getCardFirstName() {
        // When unset, the card names default to a fixed literal in debug builds and to null
        // otherwise.
        return mSharedPreferences.getString(KEY_CARD_FIRST_NAME, Partenamut.DEBUG ? "Alex" : null);
    }

    private static final String KEY_CARD_LAST_NAME = "CardLastName";

    public void setCardLastName(String cardLastName) {
        insert(KEY_CARD_LAST_NAME, cardLastName);
    }

    public String getCardLastName() {
        return mSharedPreferences.getString(KEY_CARD_LAST_NAME, Partenamut.DEBUG ? "Martin" : null);
    }




    private static final String KEY_SCAN_BY_PHONE_USE_TIME = "ScanByPhoneUseTime";

    public void setScanByPhoneUseTime(Long useTime) {
        insert(KEY_SCAN_BY_PHONE_USE_TIME, useTime);
    }

    public Long getScanByPhoneUseTime() {
        // With nothing stored, the current time is returned, so an unset value always reads as
        // "now".
        return mSharedPreferences.getLong(KEY_SCAN_BY_PHONE_USE_TIME, System.currentTimeMillis());
    }

    /**
     * The key string says Show and the getter defaults to true, so an unset value means the
     * slideshow is shown; the intro key below follows the same rule.
     */
    private static final String KEY_SHOULD_HIDE_SCAN_SLIDESHOW = "ShouldShowScanSlideShow";

    public void setShouldShowScanSlideShow(boolean shouldShow) {
        insert(KEY_SHOULD_HIDE_SCAN_SLIDESHOW, shouldShow);
    }

    public boolean getShouldShowScanSlideShow() {
        return mSharedPreferences.getBoolean(KEY_SHOULD_HIDE_SCAN_SLIDESHOW, true);
    }

    private static final String KEY_SHOULD_HIDE_SCAN_INTRO_SLIDESHOW = "ShouldShowScanIntroSlideShow";

    public void setShouldShowScanIntroSlideShow(boolean shouldShow) {
        insert(KEY_SHOULD_HIDE_SCAN_INTRO_SLIDESHOW, shouldShow);
    }

    public boolean getShouldShowScanIntroSlideShow() {
        return mSharedPreferences.getBoolean(KEY_SHOULD_HIDE_SCAN_INTRO_SLIDESHOW, true);
    }

    private static final String KEY_ACCESS_TOKEN = "AccessToken";

    public void setAccessToken(String accessToken) {
        insert(KEY_ACCESS_TOKEN, accessToken);
    }

    public String getAccessToken() {
        // Tokens and the user id read as null when not stored.
        return mSharedPreferences.getString(KEY_ACCESS_TOKEN, null);
    }

    private static final String KEY_CLIENT_APP_TOKEN = "ClientAppToken";

    public void setClientAppToken(String clientAppToken) {
        insert(KEY_CLIENT_APP_TOKEN, clientAppToken);

    }

    public String getClientAppToken() {
        return mSharedPreferences.getString(KEY_CLIENT_APP_TOKEN, null);
    }

    private static final String KEY_USER_EXID = "UserExid";

    public void setUserExid(String userExid) {
        // Logged only in debug builds; String.valueOf turns a null id into the text null for the
        // log.
        if (Partenamut.DEBUG) {
            Log.e("User EXID", String.valueOf(userExid));
        }
        insert(KEY_USER_EXID, userExid);
    }

    public String getUserExid() {
        if (Partenamut.DEBUG) {
            // In debug builds the key is read twice, once for the log and once for the result.
            Log.i("User infos", "User exid = " + mSharedPreferences.getString(KEY_USER_EXID, null));
        }
        return mSharedPreferences.getString(KEY_USER_EXID, null);
    }

    private static final String KEY_TOUCHID_FIRST_TIME = "TouchIDFirstTime";

    public void setTouchIDFirstTime(Boolean firstTimeTouchID) {
        insert(KEY_TOUCHID_FIRST_TIME, firstTimeTouchID);
    }

    public Boolean getTouchIDFirstTime() {
        // Defaults to true, so a read before any write reports a first time.
        return mSharedPreferences.getBoolean(KEY_TOUCHID_FIRST_TIME, true);
    }


    private static final String KEY_MT_REF_IDS = "MtRefId";

    public void setMtRefId(String mtRefId) {
        insert(KEY_MT_REF_IDS, mtRefId);
    }

    public String getMtRefId() {
        // Reads the empty string when unset.
        return mSharedPreferences.getString(KEY_MT_REF_IDS, "");
    }

    private static final String KEY_FINGERPRINT_ENABLED = "FingerprintEnabled";

    public void setFingerprintEnabled(boolean value) {
        insert(KEY_FINGERPRINT_ENABLED, value);
    }

    public boolean getFingerprintEnabled() {
        return mSharedPreferences.getBoolean(KEY_FINGERPRINT_ENABLED, false);
    }


    private static final String KEY_NOTIFICARE_UNREGISTERED_DEVICE = "UnregisteredDeviceFromNotificare";

    public void setUnregisteredDeviceFromNotificare(Boolean unregistered) {
        // Passing null removes the key, so the getter reads false.
        insert(KEY_NOTIFICARE_UNREGISTERED_DEVICE, unregistered);
    }

    public Boolean getUnregisteredDeviceFromNotificare() {
        return mSharedPreferences.getBoolean(KEY_NOTIFICARE_UNREGISTERED_DEVICE, false);
    }

}
