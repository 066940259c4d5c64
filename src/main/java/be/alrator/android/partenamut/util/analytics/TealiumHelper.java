/*
 * Declares names for page environments, event types, event categories and attributes, plus static
 * tracking and user-property methods that take such values. Every constant is null and every
 * method body is empty. Calls such as trackScreen, trackEvent or setGender therefore return
 * immediately without recording anything, and passing any of these constants passes null.
 */
package be.alrator.android.partenamut.util.analytics;

import android.app.Application;

public class TealiumHelper {

    /**
     * All constants in this class share the value null, so they are equal to one another and
     * cannot be told apart at runtime.
     */
    public static final String ENV_HOME_PAGE = null;
    public static final String ENV_SEARCH_RESULTS_PAGE = null;
    public static final String ENV_PRODUCT_PAGE = null;
    public static final String ENV_LOGIN = null;
    public static final String ENV_MENU = null;
    public static final String ENV_WEBFORM = null;
    public static final String ENV_CONTENT_INFOS = null;
    public static final String ENV_SETTINGS = null;
    public static final String ENV_SUBMIT_ERROR = null;
    public static final String ENV_ACTION_CONFIRM = null;


    public static final String EVENT_TYPE_SEARCH = null;
    public static final String EVENT_TYPE_SELECT_LANGUAGE = null;
    public static final String EVENT_TYPE_CONFIRM = null;
    public static final String EVENT_TYPE_ORDER = null;
    public static final String EVENT_TYPE_OUTBOND_LINK = null;
    public static final String EVENT_TYPE_ADD = null;
    public static final String EVENT_TYPE_DELETE = null;
    public static final String EVENT_TYPE_SELECT = null;
    public static final String EVENT_TYPE_EDIT = null;
    public static final String EVENT_TYPE_INPUT = null;
    public static final String EVENT_TYPE_CANCEL = null;
    public static final String EVENT_TYPE_ACTIVATE = null;


    public static final String CAT_CONTACT_INBOUND = null;
    public static final String CAT_PRODUCTS_BASKET = null;
    public static final String CAT_ACCOUNT_SETTINGS = null;
    public static final String CAT_CONTENT = null;
    public static final String CAT_ACCOUNT_STATEMENT = null;
    public static final String CAT_DOCUMENT = null;

    public static final String ATTR_ACCOUNT_STATEMENT = null;
    public static final String ATTR_PRODUCTS_BASKET = null;
    public static final String ATTR_CONTACT_INBOUND = null;
    public static final String ATTR_DOCUMENT = null;
    public static final String ATTR_ACCOUNT_SETTINGS = null;
    public static final String ATTR_CONTENT = null;
    public static final String ATTR_FINGERPRINT = null;
    public static final String ATTR_GOK_ACCESS = null;



    /**
     * Accepts environment, page type, title and event type; with an empty body, all four are
     * ignored.
     */
    public static void trackScreen(String pageEnv, String pageType, String pageTitle, String eventType){}


    /**
     * Category, type and value are accepted and ignored.
     */
    public static void trackEvent(String eventCat, String eventType, String eventValue){}



    /**
     * Receives the Application but keeps no reference to it and starts nothing.
     */
    public static void initialize(Application app){}

    public static void setUserExId(String exid){}

    public static void setPostalCode(String postalCode){}

    public static void setUserLanguage(String lang){}

    public static void setCountry(String country){}



    public static void setUserOrgId(String orgId){}

    public static void setGender(String gender){}

    /**
     * Takes no arguments, unlike the other setters, so any login state would have to come from
     * elsewhere.
     */
    public static void setLoginState(){}


}
