/*
 * Shows the contact screen: buttons that reach the service center by phone, a web appointment
 * page, an in-app contact form and three social networks. onCreate records the tracking screen
 * name, onCreateView inflates the layout, and onViewCreated gives each button one or two styled
 * text lines and attaches its listener. The phone button gets its own OnPhoneClickListener. The
 * other five share this fragment's onClick, which opens the target and then sends the analytics
 * events chosen for that button. A public static helper for composing an e-mail can be called
 * without an instance.
 */
package be.alrator.android.partenamut.fragments.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.activities.FormulaireActivity;
import be.alrator.android.partenamut.fragments.PAFragment;
import be.alrator.android.partenamut.managers.ServiceCenterAvailabilityManager;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.OnPhoneClickListener;
import be.alrator.android.partenamut.util.SpanUtil;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

/**
 * This fragment displays the contact screen
 */
public class ContactFragment extends PAFragment implements View.OnClickListener {

    /**
     * The arguments bundle stays empty because the screen needs no parameters; all content comes
     * from resources and singletons.
     */
    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited field is set here, early in the lifecycle, and holds the contact screen
        // name; onClick reports its tracking events under the same constant.
        mScreenName = TrackingHelper.SCREEN_NAME_CONTACT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button buttonFacebook;
        Button buttonTwitter;
        Button buttonLinkedin;
        Button buttonFormulaire;
        Button buttonByPhone;
        Button buttonPartenamutAppointment;

        OnPhoneClickListener onPhoneClickListener;
        // The lookups are not null-checked, so the layout must define all six ids or the later
        // setup calls throw a NullPointerException.
        buttonFormulaire = (Button) view.findViewById(R.id.contact_formulaire);
        buttonPartenamutAppointment = (Button) view.findViewById(R.id.contact_partenamut_appointment);
        buttonByPhone = (Button) view.findViewById(R.id.contact_by_phone);
        buttonTwitter = (Button) view.findViewById(R.id.contact_twitter);
        buttonFacebook = (Button) view.findViewById(R.id.contact_facebook);
        buttonLinkedin = (Button) view.findViewById(R.id.contact_linkedin);

        String phoneText = getString(R.string.contact_center_phone_text);
        setButtonStyle(buttonFormulaire, getString(R.string.contact_formulaire), getString(R.string.contact_formulaire_sublabel));
        // The availability message is read once, when the view is created, so it is not refreshed
        // while the screen stays open.
        setButtonStyle(buttonByPhone, phoneText, ServiceCenterAvailabilityManager.getInstance().getAvailabilityMessage(getActivity()));
        setButtonStyle(buttonPartenamutAppointment, getString(R.string.contact_appointment));
        setButtonStyle(buttonTwitter, getString(R.string.contact_twitter));
        setButtonStyle(buttonFacebook, getString(R.string.contact_facebook));
        setButtonStyle(buttonLinkedin, getString(R.string.contact_linkedin));

        // Only the right-hand drawable is set, since 0 means no drawable on the other sides. The
        // icon comes from the same manager as the message, so the two match.
        buttonByPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, ServiceCenterAvailabilityManager.getInstance().getDrawableRes(), 0);

        String phoneNumber = getString(R.string.contact_center_phone_number);
        // The listener is assigned inside the call so the same instance can still be configured
        // after it is attached.
        buttonByPhone.setOnClickListener(onPhoneClickListener = new OnPhoneClickListener(getActivity(), phoneNumber, "call_service_center"));
        onPhoneClickListener.setEventCategory("contact");
        onPhoneClickListener.setConfirmationScreenName(TrackingHelper.SCREEN_NAME_SERVICE_CENTER_CALL_CONFIRMATION);
        onPhoneClickListener.setScreenName(TrackingHelper.SCREEN_NAME_SERVICE_CENTER_CALL_CONFIRMATION);
        // These five buttons share onClick, which tells them apart by view id.
        buttonPartenamutAppointment.setOnClickListener(this);
        buttonFormulaire.setOnClickListener(this);
        buttonFacebook.setOnClickListener(this);
        buttonTwitter.setOnClickListener(this);
        buttonLinkedin.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The main label and the sublabel each get their own text style, and SpanUtil.setSpans puts
     * both on the button.
     */
    private void setButtonStyle(Button button, String mainText, String subText) {
        SpanUtil.setSpans(button,
                new SpanUtil(getActivity(), mainText, true, R.style.ButtonTextMainLabel),
                new SpanUtil(getActivity(), subText, R.style.ButtonTextSubLabel));
    }

    /**
     * Single-label variant for buttons that have no sub text.
     */
    private void setButtonStyle(Button button, String mainText) {
        SpanUtil.setSpans(button, new SpanUtil(getActivity(), mainText, R.style.ButtonTextMainLabel));
    }

    @Override
    public void onClick(View v) {
        // These defaults serve the three social branches; the other branches overwrite or clear
        // them.
        String category = "outbound";
        String action = "click";
        String label = null;
        String event;
        if (v.getId() == R.id.contact_twitter) {
            followOnTwitter();
            label = "twitter";
            event = "outbound_twitter";
        } else if (v.getId() == R.id.contact_facebook) {
            followOnFacebook();
            label = "facebook";
            event = "outbound_facebook";
        } else if (v.getId() == R.id.contact_linkedin) {
            followOnLinkedin();
            label = "linkedin";
            event = "outbound_linkedin";
        } else if (v.getId() == R.id.contact_partenamut_appointment) {
            AppUtils.showAppointment(getActivity());
            category = TrackingHelper.SCREEN_NAME_CONTACT;
            sendAnalyticsEvent("get_appointment");
            label = "webform_service_center";
            event = null;
        } else {
            // The contact form button, and any other unmatched id, ends here. Clearing category
            // and action skips the tracking event; the form's own analytics event is sent inside
            // showFormulaire.
            if (v.getId() == R.id.contact_formulaire) {
                showFormulaire();
            }
            event = null;
            category = null;
            action = null;
        }
        // For example, Twitter sends ("outbound", "click", "twitter") under the contact screen,
        // then the analytics event "outbound_twitter".
        if (category != null && action != null && label != null) {
            TrackingHelper.sendEvent(getActivity(), TrackingHelper.SCREEN_NAME_CONTACT, new AnalyticsEvent(category, action, label));
        }
        if (event != null) {
            sendAnalyticsEvent(event);
        }
    }

    /**
     * Open LinkedIn website
     */
    private void followOnLinkedin() {
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        // Unlike Facebook and Twitter, LinkedIn gets no app-specific attempt; the https link goes
        // to whatever activity handles it.
        mIntent.setData(Uri.parse("https://www.linkedin.com/company/example-mutual"));
        startActivity(mIntent);
    }

    /**
     * Open the Facebook app, or the Facebook website if the app is missing
     */
    private void followOnFacebook() {
        try {
            // The app URI scheme is tried first; when no activity resolves it, the catch opens the
            // web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/FACEBOOK_PAGE_ID")));
        } catch (ActivityNotFoundException ex) {
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse("https://www.facebook.com/examplemutual"));
            startActivity(mIntent);
        }
    }

    /**
     * Open the Twitter app, or the Twitter website if the app is missing
     */
    private void followOnTwitter() {
        try {
            // Same app-first pattern as Facebook, with the web profile as the fallback.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleMutual")));
        } catch (ActivityNotFoundException ex) {
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse("https://twitter.com/ExampleMutual"));
            startActivity(mIntent);
        }
    }

    /**
     * Open an activity to send an e-mail
     *
     * @param context    Activity used to start the e-mail app
     * @param emails     E-mail recipients
     * @param title      Subject of message
     * @param message    Text of the message
     * @param noAppsHint Error message to display if no email apps found on the device
     */
    public static void sendEmail(Activity context, String[] emails, String title, String message, String noAppsHint) {
        // ACTION_SENDTO with a bare mailto: URI lets only e-mail clients resolve the intent, and
        // the recipients travel in EXTRA_EMAIL.
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);

        // The body always starts with a line break before the message.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n" + message);

        // The subject extra is left out entirely when no title is given.
        if (title != null) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        try {
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            // When no e-mail app can handle the intent, the caller's hint is shown as a short
            // toast instead of the exception escaping.
            Toast.makeText(context, noAppsHint, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Display Formulaire Activity to contact us
     */
    private void showFormulaire() {
        // The analytics event is sent before the form activity is started.
        sendAnalyticsEvent("contact_form");
        Intent intent = new Intent(getActivity(), FormulaireActivity.class);
        startActivity(intent);
    }
}
