/*
 * Call-confirmation listener for emergency numbers. It swaps in emergency screen names and the
 * "consultation" category, tracks Tealium screens when the dialog opens and closes, and reports
 * "content" as the Tealium attr1 value.
 */
package be.alrator.android.partenamut.util;

import android.app.Activity;

import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

public class OnPhoneEmergencyClickListener extends OnPhoneClickListener {
    public OnPhoneEmergencyClickListener(Activity context, String phoneNumber) {
        super(context, phoneNumber);
    }

    /**
     * The parent's three-argument constructor treats the third value as the event label. Here the
     * same string is also stored as the Tealium target, which turns on Tealium confirm and cancel
     * events. The two-argument constructor leaves both null.
     */
    public OnPhoneEmergencyClickListener(Activity context, String phoneNumber, String tealiumEventTargetValue) {
        super(context, phoneNumber, tealiumEventTargetValue);
        this.tealiumEventTargetValue = tealiumEventTargetValue;
    }

    @Override
    protected void initAnalyticsVariables(Activity context) {
        mScreenName = TrackingHelper.SCREEN_NAME_EMERGENCY_PHONE_NUMBERS_LIST;
        mConfirmationScreenName = TrackingHelper.SCREEN_NAME_EMERGENCY_CALL_CONFIRMATION;
        mEventCategory = "consultation";
        mGTMValue = "select_emergency_number";
    }

    @Override
    protected void onPopupShown() {
        super.onPopupShown();
        TealiumHelper.trackScreen("EMG - Call Confirmation", "emg-call_confirmation", TealiumHelper.ENV_ACTION_CONFIRM, TealiumHelper.CAT_CONTENT);
    }

    @Override
    protected void onPopupDismissed() {
        super.onPopupDismissed();
        TealiumHelper.trackScreen("EMG - Phone Numbers", "emg-phone_numbers", TealiumHelper.ENV_CONTENT_INFOS, TealiumHelper.CAT_CONTENT);
    }

    @Override
    public String getTealiumAttr1Value() {
        return "content";
    }
}
