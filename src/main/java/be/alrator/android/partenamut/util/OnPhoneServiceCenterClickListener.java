/*
 * Call-confirmation listener for the service center, using one screen name for both the tap and
 * the confirmation, and the "contact" category.
 */
package be.alrator.android.partenamut.util;

import android.app.Activity;

import be.alrator.android.partenamut.util.analytics.TrackingHelper;

public class OnPhoneServiceCenterClickListener extends OnPhoneClickListener {
    public OnPhoneServiceCenterClickListener(Activity context, String phoneNumber) {
        super(context, phoneNumber);
    }

    public OnPhoneServiceCenterClickListener(Activity context, String phoneNumber, String eventLabel) {
        super(context, phoneNumber, eventLabel);
    }

    @Override
    protected void initAnalyticsVariables(Activity context) {
        // The chained assignment gives both screen fields the same value.
        mConfirmationScreenName = mScreenName = TrackingHelper.SCREEN_NAME_SERVICE_CENTER_CALL_CONFIRMATION;
        mEventCategory = "contact";
        mGTMValue = "select_emergency_number";
    }
}
