/*
 * Wraps the Notificare push library for this app: one-time launch and display settings, device
 * registration tied to the user's stored exid, and the device tags that follow. startNotificare
 * configures the shared Notificare instance. onNotificareReady and onUserLoggedIn both lead to
 * authUserToNotificare, which registers the device and, on success, adds the configuration tags
 * built from preferences. State is shared through PASharedPrefs (exid, language), the default
 * SharedPreferences (refund opt-in) and the Partenamut.isUserAuthToNotificare flag.
 * logoutFromNotificare undoes the user link by clearing the exid and registering again with no
 * user id.
 */
package be.alrator.android.partenamut.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.receivers.PANotificareReceiver;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;

public class NotificareUtils {

    /**
     * Used both as the boolean key in the default SharedPreferences and as the literal tag name
     * sent to Notificare.
     */
    public static final String PREF_NOTIFICATIONS_REFUNDS = "notifications-reimbursements";

    /**
     * Configures the library's singleton: notifications are delivered to PANotificareReceiver,
     * shown automatically, cancelled when tapped and drawn with the app's small icon.
     */
    public static void startNotificare(Context context) {

        Notificare.shared().launch(context);
        Notificare.shared().createDefaultChannel();
        Notificare.shared().setIntentReceiver(PANotificareReceiver.class);
        Notificare.shared().setAutoCancel(true);
        Notificare.shared().setAutoShow(true);
        Notificare.shared().setSmallIcon(R.drawable.ic_stat_ic_small_notification_icon);
        Notificare.shared().setAllowOrientationChange(false);
    }

    /**
     * Enables notifications. Registration with a user id happens here only if an exid is already
     * stored; otherwise it waits for onUserLoggedIn.
     */
    public static void onNotificareReady() {
        Notificare.shared().enableNotifications();
        // Only registers when an exid is stored, because formatUserExid calls startsWith on the
        // stored value.
        if (PASharedPrefs.getInstance().getUserExid() != null) {
            authUserToNotificare();
        }
    }

    public static void onUserLoggedIn() {
        authUserToNotificare();
    }

    /**
     * Drops one leading "0" and prepends "526". For example, "0123" becomes "526123", and "123"
     * also becomes "526123"; "00123" only loses its first zero and becomes "5260123".
     */
    private static String formatUserExid() {
        String userExid = PASharedPrefs.getInstance().getUserExid();
        if (userExid.startsWith("0")) {
            userExid = userExid.substring(1);
        }

        userExid = "526" + userExid;

        if (Partenamut.DEBUG)
            Log.d("Notificare", "Authenticating user to Notificare : \nDevice ID = \nUser ID = " + userExid);
        return userExid;
    }

    /**
     * Sets the user id only when an exid is stored, but registers the device in either case. A
     * successful registration then pushes the configuration tags. Any exception thrown while the
     * request is set up is swallowed and printed only in debug builds.
     */
    private static void authUserToNotificare() {
        String userExid ;
        try {
            if (PASharedPrefs.getInstance().getUserExid() != null) {
                userExid = formatUserExid();
                Notificare.shared().setUserId(userExid);
            }
            Notificare.shared().registerDevice(new NotificareCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // The flag records the outcome of the latest registration attempt: true here,
                    // false on error.
                    Partenamut.isUserAuthToNotificare = true;
                    registerDeviceForNotificationsTags();
                }

                @Override
                public void onError(NotificareError e) {
                    Partenamut.isUserAuthToNotificare = false;
                    if(Partenamut.DEBUG) Crashlytics.log("Notificare unable to add tags : " + e.getLocalizedMessage());
                }
            });
        } catch (Exception e) {
            if (Partenamut.DEBUG) e.printStackTrace();
        }

    }

    /**
     * Both callbacks do the same thing. Whether or not unregistering succeeds, it sets the stored
     * unregistered flag and then registers the device again through authUserToNotificare.
     */
    private static void unregisterBuggyDevice() {
        if (Partenamut.DEBUG) Log.i("Notificare", "Unregistering user from Notificare in order to remove this duplicated user ! : ");
        Notificare.shared().unregisterDevice(new NotificareCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean s) {
                if (Partenamut.DEBUG) Log.e("Notificare", "Disabled notifications and unregistered device !\nNow register the user");
                PASharedPrefs.getInstance().setUnregisteredDeviceFromNotificare(true);
                authUserToNotificare();
            }

            @Override
            public void onError(NotificareError notificareError) {
                if (Partenamut.DEBUG) Log.e("Notificare", "Disabled notifications and unregistered device !\nNow register the user");
                PASharedPrefs.getInstance().setUnregisteredDeviceFromNotificare(true);
                authUserToNotificare();
            }
        });
    }

    /**
     * The refund tag is included unless the preference was explicitly set to false; an unset
     * preference counts as true. The language is always appended. Example: preference unset and
     * language "fr" gives ["notifications-reimbursements", "fr"].
     */
    private static ArrayList<String> getConfigurationTags() {
        ArrayList<String> tags = new ArrayList<>();

        String language = PASharedPrefs.getInstance().getPreferredLanguage();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Notificare.shared().getApplicationContext());

        if (prefs.getBoolean(PREF_NOTIFICATIONS_REFUNDS, true)) {
            tags.add(PREF_NOTIFICATIONS_REFUNDS);
        }

        tags.add(language);

        return tags;
    }

    /**
     * Called only after a successful registration. The tag list is final so the success log can
     * print exactly what was sent.
     */
    private static void registerDeviceForNotificationsTags() {
        final ArrayList<String> tags = getConfigurationTags();
        Notificare.shared().addDeviceTags(tags, new NotificareCallback<Boolean>() {
            @Override
            public void onError(NotificareError e) {
                // Unlike the registration error, this failure is logged to Crashlytics in every
                // build, not just debug ones.
                Crashlytics.log("Notificare unable to add tags : " + e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Boolean res) {
                if (Partenamut.DEBUG) Log.i("Notificare", "added tags : " + tags.toString());
            }
        });
    }

    public static void removeTag(final String tag) {
        Notificare.shared().removeDeviceTag(tag, new NotificareCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean res) {
                if (Partenamut.DEBUG) Log.i("Notificare", "removed tag: " + tag);
            }

            @Override
            public void onError(NotificareError e) {
                Crashlytics.log("Notificare unable to remove tag: " + e.getLocalizedMessage());
            }
        });
    }

    /**
     * Wraps the single tag in a list because addDeviceTags takes a collection.
     */
    public static void addTag(final String tag) {
        ArrayList<String> tags = new ArrayList<>();
        tags.add(tag);

        Notificare.shared().addDeviceTags(tags, new NotificareCallback<Boolean>() {
            @Override
            public void onError(NotificareError e) {
                if (Partenamut.DEBUG) Log.e("Notificare", "unable to add tag : " + e.getLocalizedMessage());
                Crashlytics.log("Notificare unable to add tag : " + e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Boolean res) {
                if (Partenamut.DEBUG) Log.i("Notificare", "added tag : " + tag);
            }
        });
    }

    public static void updateLanguage(final String language) {

        // Both callbacks are empty, so the outcome of the language update is neither logged nor
        // reported.
        Notificare.shared().updatePreferredLanguage(language, new NotificareCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean state) {
            }

            @Override
            public void onError(NotificareError e) {
            }
        });
    }

    /**
     * The device stays registered, without a user id; the stored exid is forgotten so that the next
     * start does not register the user again.
     */
    public static void logoutFromNotificare() {
        PASharedPrefs.getInstance().setUserExid(null);
        Notificare.shared().setUserId(null);
        // Both callbacks are empty, so a failed re-registration goes unnoticed.
        Notificare.shared().registerDevice(new NotificareCallback<String>() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onError(NotificareError e) {
            }
        });
    }
}
