/*
 * Central entry point that screens and actions call for analytics. Every screen name is fixed
 * once, at class initialization, by Partenamut.IS_PARTENA, which chooses between readable titles
 * and short hyphenated codes. Several pairs are identical, so both branches yield the same name.
 * sendScreen forwards to GTMHelper as a screenOpen push, and the logout and next actions forward
 * as GTM click events. The event overloads all end in the list-based sendEvent, whose body is
 * empty, so events and dimensions passed there go no further.
 */
package be.alrator.android.partenamut.util.analytics;

import android.content.Context;

import be.alrator.android.partenamut.Partenamut;

import java.util.ArrayList;

public class TrackingHelper {


    /**
     * Evaluated once, during class initialization, from Partenamut.IS_PARTENA.
     */
    public static final String SCREEN_NAME_HOME = Partenamut.IS_PARTENA ? "Home" : "wcm-home";
    public static final String SCREEN_NAME_HOME_OLK = Partenamut.IS_PARTENA ? "Home - OLK" : "gok-home";
    public static final String SCREEN_NAME_LOGIN = Partenamut.IS_PARTENA ? "Login" : "gok-login";
    public static final String SCREEN_NAME_DOSSIER = Partenamut.IS_PARTENA ? "Dossier" : "gok-mf-file_overview";
    public static final String SCREEN_NAME_PARTENAIR = Partenamut.IS_PARTENA ? "pac-view_card" : "pac-view_card";
    public static final String SCREEN_NAME_CONTACT = Partenamut.IS_PARTENA ? "Contact" : "cc-contact_details";
    public static final String SCREEN_NAME_SETTINGS = Partenamut.IS_PARTENA ? "Settings" : "wcm-set-general_settings";
    public static final String SCREEN_NAME_LEGAL_INFORMATIONS = Partenamut.IS_PARTENA ? "wcm-set-legal_information" : "wcm-set-legal_information";
    public static final String SCREEN_NAME_LANGUAGE_SELECTION = Partenamut.IS_PARTENA ? "Language selection" : "wcm-language_selection";
    public static final String SCREEN_NAME_NOTIFICATIONS_SETTINGS = Partenamut.IS_PARTENA ? "Notification Settings" : "wcm-set-notifications";
    public static final String SCREEN_NAME_DESTINATION_SELECTION = Partenamut.IS_PARTENA ? "Travel destination" : "gok-td-order_form";
    public static final String SCREEN_NAME_OVERVIEW_FAMILY_FILES = Partenamut.IS_PARTENA ? "Overview Family Files" : "gok-mf-overview_family_files";
    public static final String SCREEN_NAME_OVERVIEW_REFUNDS = Partenamut.IS_PARTENA ? "Refunding Overview" : "gok-rb-reimbursement_overview";
    /**
     * Format template with one %s for the agency name, e.g. String.format(SCREEN_NAME_AGENCY_NAME,
     * "Centre") gives "Agency 'Centre'" or "sa-agency_Centre". Used unformatted, the literal %s is
     * sent.
     */
    public static final String SCREEN_NAME_AGENCY_NAME = Partenamut.IS_PARTENA ? "Agency '%s'" : "sa-agency_%s";
    public static final String SCREEN_NAME_AGENCY_CALL_CONFIRMATION = Partenamut.IS_PARTENA ? "'%s' Call Confirmation" : "sa-agency_%s_call_confirmation";
    public static final String SCREEN_NAME_POSTAL_BOX_NAME = Partenamut.IS_PARTENA ? "Mailbox '%s'" : "sa-mailbox_%s";
    public static final String SCREEN_NAME_MAINTENANCE_HOME = Partenamut.IS_PARTENA ? "home olk messaging" : "home olk messaging";
    public static final String SCREEN_NAME_MAINTENANCE_AGENCIES = Partenamut.IS_PARTENA ? "Search Agencies Messaging" : "Search Agencies Messaging";
    public static final String SCREEN_NAME_STICKERS_ORDER_MEMBER_SELECTION = Partenamut.IS_PARTENA ? "Stickers Order Members Selection" : "gok-sn-member_selection";
    /**
     * Holds the same values as SCREEN_NAME_DESTINATION_SELECTION in both branches, so the two
     * screens report under one name.
     */
    public static final String SCREEN_NAME_TRAVEL_DOCUMENTS = Partenamut.IS_PARTENA ? "Travel destination" : "gok-td-order_form";
    public static final String SCREEN_NAME_STICKERS_ORDER_CONFIRMATION = Partenamut.IS_PARTENA ? "Stickers Order Confirmation" : "gok-sn-order_confirmation";
    public static final String SCREEN_NAME_DOCUMENTS_ORDER_CONFIRMATION = Partenamut.IS_PARTENA ? "Travel Documents Order Confirmation" : "gok-td-order_confirmation";
    public static final String SCREEN_NAME_EMERGENCY_CALL_CONFIRMATION = Partenamut.IS_PARTENA ? "Emergency Call Confirmation" : "emg-call_confirmation";
    public static final String SCREEN_NAME_EMERGENCY_PHONE_NUMBERS_LIST = Partenamut.IS_PARTENA ? "Emergency Phone Number List" : "emg-phone_numbers";
    public static final String SCREEN_NAME_SERVICE_CENTER_CALL_CONFIRMATION = Partenamut.IS_PARTENA ? "Service Center Call Confirmation" : "cc-service_center_call_confirmation";
    public static final String SCREEN_NAME_LOCALISATION_DISABLED = Partenamut.IS_PARTENA ? "Search Agencies – Localization Disabled" : "search_agencies_localization_to_activate";
    public static final String SCREEN_NAME_LOCALISATION_ENABLED = Partenamut.IS_PARTENA ? "Search Agencies – Localization Enabled" : "sa-search_page";
    public static final String SCREEN_NAME_PARTENAMUT_SHOP_CONFIRMATION = Partenamut.IS_PARTENA ? "cc-partenamut_shop_call_confirmation" : "cc-partenamut_shop_call_confirmation";


    public static final String SCREEN_NAME_SBP_INTRO_ONBOARDING = Partenamut.IS_PARTENA ? "gok-sbp-101-onboarding" : "gok-sbp-101-onboarding";
    public static final String SCREEN_NAME_SBP_ADVANTAGE_SELECTION = Partenamut.IS_PARTENA ? "gok-sbp-11-select_benefit" : "gok-sbp-11-select_benefit";
    public static final String SCREEN_NAME_SBP_ADVANTAGE_REQUIRED_DOCUMENTS_INFOS = Partenamut.IS_PARTENA ? "gok-sbp-12-required_document" : "gok-sbp-12-required_document";
    public static final String SCREEN_NAME_SBP_MEMBER_SELECTION = Partenamut.IS_PARTENA ? "gok-sbp-21-select_member" : "gok-sbp-21-select_member";
    public static final String SCREEN_NAME_SBP_FORMS = Partenamut.IS_PARTENA ? "gok-sbp-31-enter_document_data" : "gok-sbp-31-enter_document_data";
    public static final String SCREEN_NAME_SBP_ADD_PICTURE = Partenamut.IS_PARTENA ? "gok-sbp-42-add_picture" : "gok-sbp-42-add_picture";
    public static final String SCREEN_NAME_TIPS_SLIDESHOW = Partenamut.IS_PARTENA ? "gok-sbp-431-how_to" : "gok-sbp-431-how_to";
    public static final String SCREEN_NAME_SBP_CAMERA = Partenamut.IS_PARTENA ? "gok-sbp-441-camera" : "gok-sbp-441-camera";
    public static final String SCREEN_NAME_SBP_CROP_PICTURE = Partenamut.IS_PARTENA ? "gok-sbp-442-crop_picture" : "gok-sbp-442-crop_picture";
    public static final String SCREEN_NAME_SBP_EDIT_PICTURE = Partenamut.IS_PARTENA ? "gok-sbp-443-edit_picture" : "gok-sbp-443-edit_picture";
    public static final String SCREEN_NAME_SBP_DELETE_PICTURE = Partenamut.IS_PARTENA ? "gok-sbp-444-delete_picture" : "gok-sbp-444-delete_picture";
    public static final String SCREEN_NAME_SBP_PICTURES_REVIEW = Partenamut.IS_PARTENA ? "gok-sbp-52-review_pictures" : "gok-sbp-52-review_pictures";
    public static final String SCREEN_NAME_SBP_SUBMIT = Partenamut.IS_PARTENA ? "gok-sbp-51-submit" : "gok-sbp-51-submit";
    public static final String SCREEN_NAME_SBP_RESULT = Partenamut.IS_PARTENA ? "gok-sbp-61-confirmation" : "gok-sbp-61-confirmation";
    public static final String SCREEN_NAME_SBP_QUIT = Partenamut.IS_PARTENA ? "gok-sbp-71-quit" : "gok-sbp-71-quit";


    public static final String SCREEN_FINGERPRINT_ACTIVATION = Partenamut.IS_PARTENA ? "gok-touchid-activation" : "gok-touchid-activation";







    /**
     * Gathers the dimensions that match the login state and hands them to the list overload.
     * Building them still reads preferences and the global params.
     */
    public static void sendEvent(Context context, String category, AnalyticsEvent event){

        sendEvent(category, AnalyticsDimension.getRightDimensions(context), event);
    }



    /**
     * Defaults to the GTM path.
     */
    public static void sendScreen(Context context, String screenName){

        sendScreen(context, screenName, true);
    }

    /**
     * With isGTM false nothing is sent. With true, only screenOpen is pushed, never screenVisible;
     * use GTMHelper.pushBothScreenStates for both.
     */
    public static void sendScreen(Context context, String screenName, boolean isGTM){

        if(isGTM)
            GTMHelper.pushScreenOpen(context, screenName);
    }

    /**
     * Wraps the single dimension in a new one-element list, so both event overloads end at the
     * same list-based method.
     */
    public static void sendEvent(String category, AnalyticsDimension dimension, AnalyticsEvent event){
        ArrayList<AnalyticsDimension> dimensions = new ArrayList<>();
        dimensions.add(dimension);

        sendEvent(category, dimensions, event);
    }

    /**
     * Empty body: category, dimensions and event are accepted and dropped.
     */
    public static void sendEvent(String category, ArrayList<AnalyticsDimension> dimensions, AnalyticsEvent event){

    }


    /**
     * Sent as a GTM "click" event carrying "logout". As GTMHelper.pushClickEvent is written, the
     * screenName passed here is not part of the pushed map.
     */
    public static void sendActionLogout(Context context, String screenName){

        GTMHelper.pushClickEvent(context, "logout", screenName);
    }

    /**
     * Same path as logout, carrying "next" instead.
     */
    public static void sendNextAction(Context context, String screenName){

        GTMHelper.pushClickEvent(context, "next", screenName);
    }

    /**
     * Empty body; calling it records nothing.
     */
    public static void sendActionBack(Context context, String screenName){

    }


}
