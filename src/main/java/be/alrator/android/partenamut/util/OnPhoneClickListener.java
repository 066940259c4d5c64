/*
 * Handles a tap on a phone number by asking for confirmation in a dialog, then placing the call
 * with ACTION_CALL. It sends analytics at each stage: the tap, confirm, cancel, and the dialog
 * being shown and dismissed. The stages go to TrackingHelper, GTMHelper and TealiumHelper.
 * Subclasses change the analytics by overriding initAnalyticsVariables, which the constructor
 * calls, along with getTealiumAttr1Value and the onPopupShown/onPopupDismissed hooks. The Activity
 * is held through a WeakReference, so the listener does not keep it alive; after it is collected,
 * taps do nothing.
 */
package be.alrator.android.partenamut.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;

import pub.devrel.easypermissions.EasyPermissions;

public class OnPhoneClickListener implements View.OnClickListener {

    protected WeakReference<Activity> mWeakActivity;
    protected String mPhoneNumber;
    protected String mEventCategory;
    protected String mEventLabel;
    protected String mConfirmationScreenName;
    protected String mScreenName;
    /**
     * Tealium confirm and cancel events are sent only when this is non-null. The base class sets
     * it only through setTealiumEventTargetValue.
     */
    protected String tealiumEventTargetValue;
    protected String mGTMValue;
    /**
     * The default of 0 means no Tealium screen is tracked on show or dismiss. Otherwise it is
     * matched against R.id.phone_click_service_center and R.id.phone_click_partenamut_shop.
     */
    private int identifier;

    public OnPhoneClickListener(Activity context, String phoneNumber) {
        this(context, phoneNumber, null);
    }

    /**
     * eventLabel may be null. In that case no "call" event is sent on tap, and confirm and cancel
     * fall back to the labels "button_confirm" and "button_cancel". initAnalyticsVariables runs
     * here, inside the constructor, so an override sees only fields assigned before it.
     */
    public OnPhoneClickListener(Activity context, String phoneNumber, String eventLabel) {
        super();
        mPhoneNumber = phoneNumber;
        mEventLabel = eventLabel;
        mWeakActivity = new WeakReference<>(context);

        initAnalyticsVariables(context);
    }

    protected void initAnalyticsVariables(Activity context) {
        mScreenName = TrackingHelper.SCREEN_NAME_CONTACT;
        mEventCategory = "contact";
        mConfirmationScreenName = "contact";
    }

    public void setIdentifier(int id) {
        identifier = id;
    }

    @Override
    public void onClick(View v) {
        final Context context = mWeakActivity.get();
        if (context == null) {
            return;
        }

        // Tap analytics need the category and both screen names; a setter that nulls any of them
        // turns all three calls off.
        if (mEventCategory != null && mScreenName != null && mConfirmationScreenName != null) {
            String category = mEventCategory;
            if (mEventLabel != null) {
                TrackingHelper.sendEvent(context, mScreenName, new AnalyticsEvent(category, "call", mEventLabel));
            }
            TrackingHelper.sendScreen(context, mConfirmationScreenName, false);

            if (mConfirmationScreenName != null) {
                GTMHelper.pushClickEvent(context, mConfirmationScreenName, mScreenName);
            }
        }
        try {
            // Any "tel:" prefix is stripped for display and the number is shown in bold on a new
            // line inside the localized message. Example: "tel:123" is inserted as
            // "<br><b>123</b>". mPhoneNumber itself keeps the prefix for Uri.parse in call.
            new MaterialDialog.Builder(context)
                    .title(R.string.dialog_call_confirm_title)
                    .content(
                            Html.fromHtml(String.format(context.getString(R.string.dialog_call_confirm_message),
                                    "<br><b>" + mPhoneNumber.replaceAll("tel:", "")
                                            .replaceAll("tel:", "") + "</b>")))
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .callback(
                            new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // The call is started before the Tealium confirm event. When
                                    // the subclass returns no attr1 value, ATTR_CONTACT_INBOUND is
                                    // used.
                                    call(context);
                                    if (tealiumEventTargetValue != null) {
                                        String attr1Value = getTealiumAttr1Value();
                                        if (attr1Value == null) attr1Value = TealiumHelper.ATTR_CONTACT_INBOUND;
                                        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_CONFIRM, tealiumEventTargetValue, attr1Value);
                                    }
                                }

                                @Override public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    String category = mEventCategory;
                                    if (category != null && mConfirmationScreenName != null) {
                                        // The label falls back to "button_cancel" when no event
                                        // label was given.
                                        TrackingHelper.sendEvent(context, mConfirmationScreenName, new AnalyticsEvent(category, "cancel", mEventLabel == null ? "button_cancel" : mEventLabel));
                                        if (mEventLabel != null && mEventLabel.contains("service_center")) {
                                            GTMHelper.pushClickEvent(context, "cancel_call", mScreenName);
                                        } else {
                                            GTMHelper.pushClickEvent(context, "cancel_call", mScreenName);
                                        }
                                    }
                                    if (tealiumEventTargetValue != null) {
                                        String attr1Value = getTealiumAttr1Value();
                                        if (attr1Value == null) attr1Value = TealiumHelper.ATTR_CONTACT_INBOUND;
                                        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_CANCEL, tealiumEventTargetValue, attr1Value);
                                    }
                                }
                            })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The subclass hook runs on every dismissal, before and regardless of
                            // the identifier check below.
                            onPopupDismissed();

                            if (identifier == 0) return;

                            if (identifier == R.id.phone_click_service_center) {
                                TealiumHelper.trackScreen("CC - Contact Details", "cc-contact_details", TealiumHelper.ENV_MENU, TealiumHelper.CAT_CONTACT_INBOUND);
                            } else if (identifier == R.id.phone_click_partenamut_shop) {
                                TealiumHelper.trackScreen("CC - Contact Details", "cc-contact_details", TealiumHelper.ENV_MENU, TealiumHelper.CAT_CONTACT_INBOUND);
                            }
                        }
                    })
                    .build()
                    .show();

            // Runs right after show, so subclasses can track the confirmation screen.
            onPopupShown();

            if (identifier == 0) return;

            switch (identifier) {
                case R.id.phone_click_service_center:
                    TealiumHelper.trackScreen("CC - Call Service Center Confirmation", "cc-service_center_call_confirmation", TealiumHelper.ENV_ACTION_CONFIRM, TealiumHelper.CAT_CONTACT_INBOUND);
                    break;
                case R.id.phone_click_partenamut_shop:
                    TealiumHelper.trackScreen("CC - Call Partenamut Shop Confirmation", "cc-partenamut_shop_call_confirmation", TealiumHelper.ENV_ACTION_CONFIRM, TealiumHelper.CAT_CONTACT_INBOUND);
                    break;
            }
        } catch (Exception e) {
            // An exception anywhere in the try, from building the dialog through the tracking
            // after it, leads straight to call, with no confirmation.
            call(context);
        }
    }

    /**
     * Without the CALL_PHONE permission, this asks for it with request code 99 and does not start
     * the call. The cast to Activity holds because the context always comes from the weak Activity
     * reference. FLAG_ACTIVITY_NEW_TASK is set on the call intent, and confirm analytics are sent
     * only once the call intent has been started.
     */
    private void call(Context context) {
        if (EasyPermissions.hasPermissions(context, Manifest.permission.CALL_PHONE)) {
            Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(mPhoneNumber));
            intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentCall);
            String category = mEventCategory;
            if (category != null && mConfirmationScreenName != null) {
                TrackingHelper.sendEvent(context, mConfirmationScreenName, new AnalyticsEvent(category, "confirm", mEventLabel == null ? "button_confirm" : mEventLabel));
                if (mEventLabel != null && mEventLabel.contains("service_center")) {
                    GTMHelper.pushClickEvent(context, "confirm_call", mScreenName);
                } else {
                    GTMHelper.pushClickEvent(context, "confirm_call", mScreenName);
                }
            }
        } else {
            EasyPermissions.requestPermissions((Activity) context, context.getString(R.string.permission_rationale_phone), 99, Manifest.permission.CALL_PHONE);
        }
    }

    public void setEventCategory(String eventCategory) {
        mEventCategory = eventCategory;
    }

    public void setConfirmationScreenName(String confirmationScreenName) {
        mConfirmationScreenName = confirmationScreenName;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void setTealiumEventTargetValue(String value) {
        tealiumEventTargetValue = value;
    }

    /**
     * Returning null makes confirm and cancel tracking use ATTR_CONTACT_INBOUND.
     */
    public String getTealiumAttr1Value() {
        return null;
    }

    /**
     * Empty hooks in the base class; subclasses add screen tracking here.
     */
    protected void onPopupShown() {
    }

    protected void onPopupDismissed() {
    }
}
