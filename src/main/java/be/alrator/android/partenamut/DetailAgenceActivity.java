/*
 * Shows the detail screen for one agency or mailbox passed in the launching intent: its name,
 * address, phone, opening hours, and an itinerary button whose sub-label shows the distance in km.
 * onCreate fills the views and wires the buttons. computeDistanceWithAgency geocodes the postal
 * address on a background thread and stores the coordinates on the shared Agence object. On the UI
 * thread it then turns them into a distance from the current location held by mLocationHelper. The
 * helper is created only in the non-Partenamut build when the agency arrives with a zero distance,
 * and it is tied to onStart and onStop.
 */
package be.alrator.android.partenamut;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.alrator.android.partenamut.domain.Agence;
import be.alrator.android.partenamut.domain.Horaire;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.LocationHelper;
import be.alrator.android.partenamut.util.SpanUtil;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;
import be.alrator.android.partenamut.views.HorairesView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the GPS hardware callback so the LocationHelper created in onCreate can report GPS
 * being switched on or off to this screen.
 */
public class DetailAgenceActivity extends AbstractActivity implements LocationHelper.OnGPSHardwareStatusChange{

    /**
     * Read from the intent extras. Its latitude, longitude and distance are changed in place by
     * the geocoding and distance steps, so later clicks and label redraws see those results.
     */
    private Agence agence;
    /**
     * Stays null in the Partenamut build and whenever the agency arrived with a non-zero distance,
     * which is why onStart and onStop check it first.
     */
    private LocationHelper mLocationHelper;
    /**
     * Kept as a field because the distance and GPS-disabled labels are redrawn on it long after
     * onCreate returns, including from the UI-thread step of the geocoding.
     */
    private Button itineraryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // layout picks it up.
        if(Partenamut.IS_PARTENA) {
            setTheme(R.style.ThemeAgencies);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_agence);

        itineraryButton = (Button) findViewById(R.id.agency_intinerary_button);
        Button appointmentButton = (Button)findViewById(R.id.agency_appointment_button);
        TextView message = (TextView) findViewById(R.id.agence_Details_message);
        TextView partenamutAgencyNotice = (TextView) findViewById(R.id.agence_details_partenamut_textview);

        getSupportActionBar().setTitle(R.string.activity_main_label_agence);
        AppUtils.usePreferredLanguage(this);

        Intent intent = getIntent();
        // The agency must arrive as a parcelable extra named agence; if it is null the screen
        // closes immediately below.
        this.agence = (Agence) intent.getExtras().getParcelable("agence");

        if (agence == null) {
            finish();
            return;
        }

        // In the Partena build the Partenamut notice stays visible only for agencies flagged as
        // Partenamut agencies.
        if(Partenamut.IS_PARTENA && !agence.isPartenamutAgency()) {
            partenamutAgencyNotice.setVisibility(View.GONE);
        }

        // The free-text message is handled only in the Partenamut build or for Partena mailboxes.
        // It is hidden when null, the literal text "null", or blank after trimming; otherwise it
        // is rendered as HTML with clickable links.
        if(Partenamut.IS_PARTENAMUT || (Partenamut.IS_PARTENA && this.agence.isLetterBox())) {
            if (this.agence.getMessage() == null || this.agence.getMessage().isEmpty() || this.agence.getMessage().equals("null") ||
                    this.agence.getMessage().length() == 0 || this.agence.getMessage().trim().equals("")) {
                message.setVisibility(View.GONE);
            }
            else {
                message.setVisibility(View.VISIBLE);
                message.setText(Html.fromHtml(this.agence.getMessage().trim()));
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        if (this.agence != null && this.agence.getNom() != null) {
            // All later tracking calls use this screen name, a format pattern chosen by mailbox
            // versus agency and filled with the agency name. With a null name, mScreenName keeps
            // its inherited value.
            mScreenName = String.format(this.agence.isLetterBox() ?
                    TrackingHelper.SCREEN_NAME_POSTAL_BOX_NAME : TrackingHelper.SCREEN_NAME_AGENCY_NAME, this.agence.getNom());
        }


        if (Partenamut.IS_PARTENA) {
            setButtonStyle(itineraryButton, getString(R.string.agency_compute_itinerary));
            setButtonStyle(appointmentButton, getString(R.string.contact_appointment));
        }

        // Define distance between user & agency
        if (agence.getDistance() == 0) {
            // With no stored distance only the coordinates are looked up. With a stored distance
            // the label is shown at once, and the coordinates are still geocoded so the itinerary
            // button can work.
            computeDistanceWithAgency();
        }
        else {
            displayDistanceFromAgency();
            computeDistanceWithAgency();
        }

        TextView tvLabelNom = (TextView) this.findViewById(R.id.tv_agence_detail_label_nom);
        if (tvLabelNom != null) {
            tvLabelNom.setText(this.agence.getNom());
        }

        TextView tvAdresse = (TextView) this.findViewById(R.id.tv_agence_detail_adresse);
        if (tvAdresse != null) {
            // Partenamut shows the street, then postcode and locality on the second line. The
            // other build puts the name first and joins street, comma, postcode and locality on
            // the second line.
            if(Partenamut.IS_PARTENAMUT) {
                tvAdresse.setText(this.agence.getAdresse());
            } else {
                tvAdresse.setText(this.agence.getNom());
            }
        }

        TextView tvAdresse2 = (TextView) this.findViewById(R.id.tv_agence_detail_adresse2);
        if (tvAdresse2 != null) {
            if(Partenamut.IS_PARTENAMUT) {
                tvAdresse2.setText(this.agence.getCp() + " " + this.agence.getLocalite());
            } else {
                tvAdresse2.setText(this.agence.getAdresse() + ", " + this.agence.getCp() + " " + this.agence.getLocalite());
            }
        }

        Button buttonTel = (Button) this.findViewById(R.id.bCallAgence);
        //Si le numéro existe est n'est pas vide

        if (this.agence.getTel() != null && !"".equals(this.agence.getTel()) && !this.agence.isBoite()) {
            if (buttonTel != null) {
                setButtonStyle(buttonTel, getString(R.string.agence_detail_contact), this.agence.getTel());
                buttonTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCallConfirmation();
                    }
                });
            }
        }
        else
        {
            if (buttonTel != null) {
                buttonTel.setVisibility(View.GONE);
            }
        }

        itineraryButton.setVisibility(View.VISIBLE);
        itineraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until both coordinates are non-zero. For an agency without
                // coordinates, that means until the background geocoding has stored them.
                if(agence.getLatitude() != 0 && agence.getLongitude() != 0) {
                    startNavigation();
                }
            }
        });

        setMenu();

        // Hidden for mailboxes and for agencies where isPartenamut is true; visible otherwise.
        appointmentButton.setVisibility(agence.isLetterBox() || agence.isPartenamut() ? View.GONE : View.VISIBLE);
        appointmentButton.setOnClickListener(onClickAppointment);

        if (Partenamut.IS_PARTENAMUT) {
            selectButton(bAgences);
        } else {
            // Location tracking is only set up when the agency arrived without a distance; a
            // stored distance is kept as is.
            boolean updateDistance = agence.getDistance() == 0f;
            if (updateDistance) {
                // The Location Helper will send location updates to us.
                mLocationHelper = new LocationHelper(getApplicationContext(), this) {

                    @Override
                    public void onLocationUpdated(final Location location) {
                        // A 0,0 fix is treated as no fix, and updates are requested again.
                        // Otherwise the geocoding is rerun, and its UI-thread step can now compute
                        // the distance against this fix.
                        if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                            computeDistanceWithAgency();
                        }
                        else {
                            mLocationHelper.startLocationUpdates();
                        }
                    }
                };
                mLocationHelper.checkGPSStatus();
            }
        }

        // Mailboxes have no opening hours, so the hours are skipped and the name field is hidden.
        // Partenamut renders hours as HTML in a WebView; the other build adds a native
        // HorairesView.
        if (agence.isLetterBox() == false) {
            if (Partenamut.IS_PARTENAMUT) {
                showHorairesWebView();
            }
            else {
                showHorairesView();
            }
        }
        else {
            TextView tv_agence_detail_nom = (TextView) findViewById(R.id.tv_agence_detail_nom);
            if (tv_agence_detail_nom != null) {
                tv_agence_detail_nom.setVisibility(View.GONE);
            }
        }
    }

    private void showHorairesView() {
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.rootLinearLayout);
        // Appended at the end of rootLayout, full width, with the same activity_vertical_margin on
        // all four sides.
        HorairesView horairesView = new HorairesView(DetailAgenceActivity.this, agence);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        params.setMargins(margin, margin, margin, margin);
        rootLayout.addView(horairesView, params);
    }

    private void showHorairesWebView() {
        WebView webViewContainer = (WebView) findViewById(R.id.wv_agence_detail_horaire);
        webViewContainer.getSettings().setDefaultTextEncodingName("utf-8");

        // Colours, table rules, cell padding and text alignment each switch on IS_PARTENA and are
        // spliced into the HTML strings below.
        String bgColor = Partenamut.IS_PARTENA ? "#eff6f9" : "#e0f4ff";
        String borderParenta = Partenamut.IS_PARTENA ? " rules=\"none\"" : "";
        String parentaCellStyle = " height=\"30\" style='padding:5px 10px 5px 10px; color: "+ (Partenamut.IS_PARTENA ? "#646464": "#000000") + "; font-size: 14px'";
        String textAlign = Partenamut.IS_PARTENA ? "left" : "center";
        ArrayList<Horaire> ouvertures = agence.getOuvertures();

        // For Partenamut, a null or empty opening list loads a single placeholder paragraph
        // instead of a table.
        if (Partenamut.IS_PARTENAMUT && (ouvertures == null || ouvertures.size() == 0)) {
            webViewContainer.loadDataWithBaseURL(null, "<html><body><p style = 'align: center'>" + getString(R.string.agency_no_schedules_available) + "</p></body></html>", "text/html", "UTF-8", null);
        } else {

            StringBuilder builder = new StringBuilder();

            builder.append("<html><body  style='margin:0;padding:0;'><table" + borderParenta + ">");

            int index = 0;
            for (Horaire h : ouvertures) {
                // Rows alternate colours: index 0, 2, 4 get the build's background colour and
                // index 1, 3, 5 get white.
                String bgColorLine = index % 2 == 1 ? "#fff" : bgColor;

                // The Partena row shows the first two characters of the raw day string, so each
                // day needs at least two characters, plus morning and afternoon columns. The
                // Partenamut row shows the translated day and only the morning value.
                if (Partenamut.IS_PARTENA) {
                    builder.append("<tr fontcolor=\"#646464\" bgcolor=\"" + bgColorLine + "\"><td width=\"15%\"" + parentaCellStyle + ">");
                    builder.append("<p>");
                    builder.append(h.getDay().substring(0, 2));
                    builder.append("</p></td>");

                    builder.append("<td color=\"#646464\" width=\"40%\" align=\"" + textAlign + "\"" + parentaCellStyle + "><font color=\"#646464\"><p>");
                    builder.append(h.getAm(this) + "</p></td>");
                    builder.append("<td width=\"60%\" align=\"" + textAlign + "\"" + parentaCellStyle + "/><p>" + h.getPm(this) + "</p><td width=\"15%\"" + parentaCellStyle + "/></tr></tr>");
                } else {
                    builder.append("<tr bgcolor=\"" + bgColorLine + "\"><td width=\"20%\"" + parentaCellStyle + ">");
                    builder.append("<p>");
                    builder.append(h.getTranslatedDay(this));
                    builder.append("</p></td>");

                    builder.append("<td width=\"80%\" align=\"" + textAlign + "\"" + parentaCellStyle + "><p>");
                    builder.append(h.getAm(this) + "</p></td>");
                    builder.append("<td width=\"20%\"" + parentaCellStyle + "/></tr>");
                }
                index++;
                // The page is reloaded after each row with the rows built so far, so the last load
                // holds the complete table.
                webViewContainer.loadDataWithBaseURL(null, "<html><body>" + builder.toString() + "</body></html>", "text/html", "UTF-8", null);
            }
        }

        TextView tv_agence_detail_msg = (TextView) findViewById(R.id.tv_agence_detail_msg);
        if(tv_agence_detail_msg != null) {
            // Partena shows the agency information text in the message view below the hours;
            // Partenamut shows getMessageScheduleFR.
            if (Partenamut.IS_PARTENA) {
                tv_agence_detail_msg.setText(agence.getInformation());
            } else {
                tv_agence_detail_msg.setText(agence.getMessageScheduleFR());
            }
        }
    }


    private void computeDistanceWithAgency() {
        // Street, postcode and locality must all be non-null because they are joined with spaces
        // into the geocoder query; otherwise nothing is looked up.
        if (this.agence != null && this.agence.getAdresse() != null && this.agence.getLocalite() != null && this.agence.getCp() != null) {
            Runnable getDistRunnable = new Runnable() {
                @Override
                public void run() {
                    // The Geocoder lookup blocks, so it runs on a new plain thread started below.
                    // Only one result is requested, and only the first is used.
                    Geocoder geocoder = new Geocoder(DetailAgenceActivity.this);

                    try {
                        // Getting the agence location
                        List<Address> addresses = geocoder.getFromLocationName(agence.getAdresse() + " " + agence.getCp() + " " + agence.getLocalite(), 1);
                        if (addresses.size() > 0) {

                            Address address = addresses.get(0);
                            // Coordinates are written from this worker thread. This is what makes
                            // the itinerary click check pass for agencies that arrived without
                            // them.
                            agence.setLatitude(address.getLatitude());
                            agence.setLongitude(address.getLongitude());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Distance is computed only in the Partena build, with a
                                    // helper holding a valid fix and no stored distance, so an
                                    // existing value is never overwritten. distanceBetween writes
                                    // metres into distance[0]; for example 12345 m becomes 12.345
                                    // km.
                                    if (Partenamut.IS_PARTENA && mLocationHelper != null && mLocationHelper.isCurrentLocationValid() && agence.getDistance() == 0f) {
                                        itineraryButton.setVisibility(View.VISIBLE);
                                        Location currentLocation = mLocationHelper.getLocation();
                                        float[] distance = new float[1];
                                        float distanceInKm;
                                        Location.distanceBetween(agence.getLatitude(), agence.getLongitude(), currentLocation.getLatitude(), currentLocation.getLongitude(), distance);
                                        distanceInKm = distance[0] / 1000;
                                        // Should result in KMs.
                                        agence.setDistance(distanceInKm);
                                        displayDistanceFromAgency();
                                    }
                                }
                            });

                        }
                    } catch (IOException e) {
                        // On a geocoding I/O failure nothing is stored, and the button keeps its
                        // current label.
                        e.printStackTrace();
                    }

                }
            };

            // Each call starts a separate thread, so calls from onCreate and later location
            // updates can run concurrently.
            new Thread(getDistRunnable).start();
        }
    }

    private void startNavigation() {
        // Reached only from the itinerary click, after both coordinates are known to be non-zero.
        AppUtils.startNavigation(this, agence.getLatitude(), agence.getLongitude());

        // Send analytics event
        TrackingHelper.sendEvent(this, mScreenName, new AnalyticsEvent("contact", "get_directions", "open_google_maps"));

        // The event name depends on whether this is a mailbox or an agency, and the same name is
        // reused for the Tealium event.
        sendAnalyticsEvent(agence.isLetterBox() ? "get_directions_mailbox"
                : "get_directions_agency");
        TealiumHelper.trackEvent(agence.isLetterBox() ? "get_directions_mailbox"
                : "get_directions_agency",
                agence.getNom(), TealiumHelper.ATTR_CONTACT_INBOUND);
    }

    private void showCallConfirmation() {

        // These events fire when the dialog opens, before any choice; confirm and cancel each send
        // their own events afterwards.
        TrackingHelper.sendEvent(this, mScreenName, new AnalyticsEvent("contact", "Call", "Agency"));

        sendAnalyticsEvent("call_agency");

        try {

            // The message shows the number in bold on a new line, with "tel:" removed for display.
            // The unmodified getTel value is what showCall receives.
            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_call_confirm_title)
                    .content(Html.fromHtml(String.format(getString(R.string.dialog_call_confirm_message), "<br><b>" +
                            agence.getTel().replaceAll("tel:", "").replaceAll("tel:", "") + "</b>")))
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            AppUtils.showCall(DetailAgenceActivity.this, agence.getTel());

                            TrackingHelper.sendEvent(DetailAgenceActivity.this, String.format(TrackingHelper.SCREEN_NAME_AGENCY_CALL_CONFIRMATION, agence.getNom()), new AnalyticsEvent("contact", "Confirm", "button_confirm"));
                            TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_CONFIRM, agence.getNom(), TealiumHelper.ATTR_CONTACT_INBOUND);

                            sendAnalyticsEvent("confirm_call");
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            TrackingHelper.sendEvent(DetailAgenceActivity.this, String.format(TrackingHelper.SCREEN_NAME_AGENCY_CALL_CONFIRMATION, agence.getNom()), new AnalyticsEvent("contact", "Cancel", "button_cancel"));
                            TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_CANCEL, agence.getNom(), TealiumHelper.ATTR_CONTACT_INBOUND);

                            sendAnalyticsEvent("cancel_call");
                        }
                    })
                    .build().show();

            // The confirmation screen is tracked only after the dialog has been shown.
            TealiumHelper.trackScreen("SA - Agency " + agence.getNom() + " Call Confirmation",
                    "sa-agency_" + agence.getNom() + "_call_confirmation",
                    TealiumHelper.ENV_CONTENT_INFOS, TealiumHelper.CAT_CONTACT_INBOUND);

            GTMHelper.pushScreenOpen(this, String.format(TrackingHelper.SCREEN_NAME_AGENCY_CALL_CONFIRMATION, agence.getNom()));
            GTMHelper.pushScreenVisible(this, String.format(TrackingHelper.SCREEN_NAME_AGENCY_CALL_CONFIRMATION, agence.getNom()));


        } catch (Exception e) {

            // If building or showing the dialog throws, the call starts directly without
            // confirmation. The screen tracking after show is then skipped.
            AppUtils.showCall(this, agence.getTel());

        }
    }

    /**
     * Builds a two-part label: the main text with the main style and the true flag, followed by a
     * sub-label such as the phone number or the distance.
     */
    private void setButtonStyle(Button button, String mainLabel, String subLabel) {

        SpanUtil sp = new SpanUtil(this, mainLabel, true, R.style.ButtonTextMainLabel);
        SpanUtil sp2 = new SpanUtil(this, subLabel, R.style.ButtonTextSubLabel);
        SpanUtil.setSpans(button, sp, sp2);
    }

    private void setButtonStyle(Button button, String mainLabel) {

        SpanUtil sp = new SpanUtil(this, mainLabel, R.style.ButtonTextMainLabel);
        SpanUtil.setSpans(button, sp);
    }


    @Override
    public void onGPSHardwareStatusChanged(boolean gpsEnabled) {
        // With GPS on and a known location, the label is updated or coordinates are looked up.
        // With GPS on and no location, updates are requested. With GPS off, the distance is
        // replaced by a placeholder.
        if (gpsEnabled) {
            if (mLocationHelper.getLocation() != null) {
                displayGPSEnabledWithLocation();
            }
            else {
                mLocationHelper.startLocationUpdates();
            }
        }
        else {
            displayGPSDisabled();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sent on every resume, with the agency name embedded in both the screen title and the
        // identifier.
        if (agence.isLetterBox()) {
            TealiumHelper.trackScreen("SA - Mailbox " + agence.getNom(),
                    "sa-mailbox_" + agence.getNom(),
                    TealiumHelper.ENV_CONTENT_INFOS, TealiumHelper.CAT_CONTACT_INBOUND);
        } else {
            TealiumHelper.trackScreen("SA - Agency " + agence.getNom(),
                    "sa-agency_" + agence.getNom(),
                    TealiumHelper.ENV_CONTENT_INFOS, TealiumHelper.CAT_CONTACT_INBOUND);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Ties the helper to the visible period of the activity. onStop releases it before calling
        // super.onStop.
        if (mLocationHelper != null) {
            mLocationHelper.onActivityStart(DetailAgenceActivity.this);
        }
    }

    @Override
    protected void onStop() {
        if (mLocationHelper != null) {
            mLocationHelper.onActivityStop(DetailAgenceActivity.this);
        }
        super.onStop();
    }

    /*
    Location Handling
     */

    private void displayGPSEnabledWithLocation() {
        // displayDistanceFromAgency shows the stored agence distance. That value stays 0 until the
        // geocoding step on the UI thread sets it.
        if (agence.getLatitude() != 0 && agence.getLongitude() != 0) {
            if (mLocationHelper.isCurrentLocationValid()) {
                displayDistanceFromAgency();
            }
            else {
                mLocationHelper.startLocationUpdates();
            }
        }
        else {
            // The agency does not have GPS coordinates. We neeed to compute them based on their physical address
            computeDistanceWithAgency();
        }
    }

    private void displayGPSDisabled() {
        // Keeps the itinerary title but swaps the distance for a text saying that location is
        // disabled.
        SpanUtil sp = new SpanUtil(this, getString(R.string.agency_compute_itinerary), true, R.style.ButtonTextMainLabel);
        SpanUtil sp2 = new SpanUtil(this, getString(R.string.agencies_localisation_disabled_placeholder), R.style.ButtonTextSubLabel);
        SpanUtil.setSpans(itineraryButton, sp, sp2);
    }

    private void displayDistanceFromAgency() {
        SpanUtil sp = new SpanUtil(this, getString(R.string.agency_compute_itinerary), true, R.style.ButtonTextMainLabel);
        // Shows one decimal, for example 2.345 becomes "2.3 km"; the decimal separator follows the
        // default locale.
        SpanUtil sp2 = new SpanUtil(this, String.format("%.01f", agence.getDistance()) + " km", R.style.ButtonTextSubLabel);
        SpanUtil.setSpans(itineraryButton, sp, sp2);
    }

    /**
     * Attached to the appointment button, which is only visible for agencies that are neither
     * mailboxes nor isPartenamut.
     */
    private View.OnClickListener onClickAppointment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.showAppointment(DetailAgenceActivity.this);
            sendAnalyticsEvent("get_appointment_agency");
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button closes this screen, returning to whatever launched it.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
