/*
 * Holds string constants for event categories, actions, menu categories and one label. It also
 * defines a value object that carries one event's category, action, label and optional value.
 * TrackingHelper.sendEvent takes these objects, and the constants are the intended constructor
 * arguments.
 */
package be.alrator.android.partenamut.util.analytics;

public class AnalyticsEvent {

    public static final String CATEGORY_EMERGENCY = "Emergency";
    public static final String CATEGORY_SENDING_DOCUMENTS = "sending_documents";
    public static final String CATEGORY_ACCOUNT = "Account";
    public static final String CATEGORY_AGENCY_SEARCH = "Search Agency";
    public static final String CATEGORY_CONSULTATION = "consultation";
    public static final String CATEGORY_CONTACT = "contact";
    /**
     * Same text as CATEGORY_CONTACT, so the two compare equal, and events built with either carry
     * an identical category.
     */
    public static final String CATEGORY_CONTACT_MUT = "contact";
    public static final String CATEGORY_MODIFY = "modify";
    public static final String CATEGORY_NAVIGATE = "navigate";
    public static final String CATEGORY_SET = "set";
    public static final String CATEGORY_SIGNIN = "signin";
    public static final String CATEGORY_SIGNOUT = "signout";
    public static final String CATEGORY_TRANSACTION = "transaction";

    public static final String ACTION_SEND = "send";
    public static final String ACTION_CALL = "call";
    public static final String ACTION_RETRIEVE = "retrieve";
    public static final String ACTION_SELECT = "select";
    public static final String ACTION_SAVE = "save";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_CREATE = "create";
    public static final String ACTION_INPUT = "input";
    public static final String ACTION_CONSULT = "Consult";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_BACK = "back";
    public static final String ACTION_ADD = "add";
    public static final String ACTION_CLEAR = "clear";
    public static final String ACTION_ORDER = "order";

    public static final String CATEGORY_TOP_MENU = "Top Menu";
    public static final String CATEGORY_MAIN_MENU = "Main Menu";
    public static final String CATEGORY_LANGUAGE_MENU = "Language Menu";
    public static final String CATEGORY_TAB_MENU = "Tab Menu";


    /**
     * Label for back-button events, in the snake_case form also used by several category values
     * above.
     */
    public static final String LABEL_BUTTON_BACK = "button_back";




    /**
     * Fields are assigned only in the constructors and have no setters, so an event stays the same
     * after creation.
     */
    private String category;
    private String action;
    private String label;
    /**
     * Null when the three-argument constructor is used.
     */
    private String value;

    /**
     * The four arguments are stored exactly as given; nulls are accepted for any of them.
     */
    public AnalyticsEvent(String category, String action, String label, String value){
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;

    }

    /**
     * Leaves value null; use the four-argument form when a value must be attached.
     */
    public AnalyticsEvent(String category, String action, String label){
        this.category = category;
        this.action = action;
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

}
