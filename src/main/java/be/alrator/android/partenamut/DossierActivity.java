/*
 * Shows one insurance dossier. The launching intent carries a parcelled Dossier; onCreate
 * registers the activity on the default EventBus and starts a DownloadDossierTask for it, and
 * onEvent receives the finished dossier, hides the progress bar, fills the screen and reveals the
 * scroll view. displayDossier writes the identity and mailing flags, the mandatory-insurance block
 * and one row per named insurance, coloured and iconed by validity and waiting period. It then
 * adds the office link on the Partena theme. The colour fields are read from resources in onCreate
 * and must be set before any row is drawn.
 */
package be.alrator.android.partenamut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.domain.Insurance;
import be.alrator.android.partenamut.util.DownloadDossierTask;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class DossierActivity extends AbstractActivity {
    private static SimpleDateFormat SDF = new SimpleDateFormat("dd/mm/yyyy",Locale.getDefault());

    /**
     * Colour ints resolved from resources in onCreate; they stay 0 until then, so drawing relies
     * on onCreate having run first.
     */
    private int GREEN;
    private int RED;
    private int ORANGE;
    private int GREY;

    /**
     * Builds the intent that opens this screen; the dossier travels under the key "dossier", which
     * onCreate reads back, so both places must use the same key.
     */
    public static Intent newIntent(Context c, Dossier dossier){
        Intent intent = new Intent(c, DossierActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("dossier", dossier);
        intent.putExtras(b);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dossier);
        GREEN = getResources().getColor(R.color.pa_green_valid_color);
        RED = getResources().getColor(R.color.pa_dashboard_red);
        ORANGE = getResources().getColor(R.color.pa_dossier_orange_color);
        GREY = getResources().getColor(R.color.pa_dossier_gray);
        mScreenName = TrackingHelper.SCREEN_NAME_DOSSIER;

        getSupportActionBar().setTitle(R.string.title_actionbar_mondossier);

        // The activity must be started through newIntent, since the extras bundle and the dossier
        // in it are used here without a null check.
        Bundle bundle = getIntent().getExtras();
        Dossier dossier = (Dossier) bundle.getParcelable("dossier");
        // Registration comes before the task starts, so the completion event has a subscriber when
        // it is posted.
        EventBus.getDefault().register(this);
        new DownloadDossierTask(this).execute(dossier);
    }

    /**
     * Receives the task's result from EventBus; an event without a dossier leaves the progress bar
     * showing and the content hidden.
     */
    public void onEvent(DownloadDossierTask.DossierCompletedEvent event){
        if (event != null && event.dossier != null) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            displayDossier(event.dossier);
            findViewById(R.id.contentScrollView).setVisibility(View.VISIBLE);
        }
    }

    private void displayDossier(Dossier dossier) {
        ((TextView) findViewById(R.id.tv_dossier)).setText(Partenamut.IS_PARTENA ? dossier.getNrn() : dossier.getExid());
        ((TextView) findViewById(R.id.tv_nom)).setText(dossier.displayFullname());
        TextView textView = (TextView) findViewById(R.id.tv_infobox);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setText(getString(dossier.isInfobox() ? R.string.dossier_actif : R.string.dossier_inactif));

        textView = (TextView) findViewById(R.id.tv_lettre_email_avertissement);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        // The condition is negated, unlike the infobox line, but the mapping is the same:
        // refunding mail on shows dossier_actif.
        textView.setText(getString(!dossier.isRefundingMail() ? R.string.dossier_inactif : R.string.dossier_actif));

        setAssuranceObligatoirePartena(dossier);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_content);
        ArrayList<Insurance> insurances = dossier.getInsurances();
        // Rows are drawn in the natural order that Insurance defines.
        Collections.sort(insurances);
        // Toggled with XOR after each drawn row, so the first row (colorMod 1) is grey, the second
        // plain, the third grey; skipped insurances do not toggle it.
        int colorMod = 1;
        for (Insurance insurance : insurances) {
            TextView productName = new TextView(getApplicationContext());

            // Unnamed insurances are skipped before anything is added, since the name is
            // lower-cased below; the TextView created above is simply dropped.
            if(insurance.getName() == null) continue;

            productName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            productName.setTextColor(Color.BLACK);
            productName.setText(insurance.getLocalizedName());
            productName.setPadding(AppUtils.toDP(this, 10), 0, 0, 0);

            LinearLayout rowContainer = new LinearLayout(getApplicationContext());
            rowContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rowContainer.setOrientation(LinearLayout.VERTICAL);

            LinearLayout row = new LinearLayout(getApplicationContext());
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            if (colorMod != 0) {
                row.setBackgroundColor(GREY);
            }

            LinearLayout textColumn = new LinearLayout(getApplicationContext());
            textColumn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textColumn.setOrientation(LinearLayout.VERTICAL);
            row.addView(textColumn);
            if (colorMod != 0) {
                textColumn.setBackgroundColor(GREY);
            }
            textColumn.addView(productName);
            rowContainer.addView(row);
            layout.addView(rowContainer);

            TextView productValidity = new TextView(getApplicationContext());
            productValidity.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Lower-cased with the English locale so the product-family match does not depend on
            // the device locale, such as the Turkish dotted i.
            String productNameEn = insurance.getName().toLowerCase(Locale.ENGLISH);
            boolean valid = insurance.isValid();
            boolean waitingPeriodProducts = productNameEn.contains("hospitalia")
                    || productNameEn.contains("dentalia")
                    || productNameEn.contains("medicalia");
            // True only while now is strictly before the end date; with no date, or once the date
            // has passed, there is no waiting period.
            boolean waitingPeriod = insurance.getWaitingPeriodEndDate() != null
                    && new Date().before(insurance.getWaitingPeriodEndDate());
            boolean orangeText;
            // Waiting period displayed if and only if the insurance is valid
            if (waitingPeriodProducts && waitingPeriod) {
                if (insurance.isValid()) {
                    productValidity.setText(R.string.dossier_waiting_period);
                    orangeText = true;
                } else {
                    // No text is set here, so the row falls back to displayValidity below and is
                    // drawn red.
                    orangeText = false;
                    valid = false;
                }
            } else {
                orangeText = false;
            }

            // Orange wins over red and green; for example a valid hospitalia product whose waiting
            // period ends next month gets orange waiting text.
            if (orangeText) {
                productValidity.setTextColor(ORANGE);
            } else if (!valid) {
                productValidity.setTextColor(RED);
            } else {
                productValidity.setTextColor(getResources().getColor(R.color.pa_green_valid_color));
            }

            // Only the valid waiting-period case has set text by now; every other row shows the
            // insurance's own displayValidity text.
            if (productValidity.length() == 0) {
                productValidity.setText(insurance.displayValidity(this));
            }

            productValidity.setPadding(AppUtils.toDP(this, 10), 0, 0, 0);
            textColumn.addView(productValidity);

            ImageView stateIconImageView = new ImageView(getApplicationContext());
            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // image choice
            int statusIconRes;

            // Same priority as the text colour, so icon and colour agree; Partenamut builds use
            // the warning drawable for the waiting case.
            if (orangeText) {
                statusIconRes = Partenamut.IS_PARTENAMUT ? R.drawable.warning : R.drawable.ic_insurance_status_waiting;
            } else if (!valid) {
                statusIconRes = R.drawable.ko;
            } else {
                statusIconRes = R.drawable.ok;
            }
            stateIconImageView.setImageResource(statusIconRes);

            stateIconImageView.setLayoutParams(iconLayoutParams);

            LinearLayout iconHolder = new LinearLayout(getApplicationContext());
            // Fills the rest of the row and pushes the icon to the end edge, vertically centred.
            iconHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            iconHolder.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            iconHolder.addView(stateIconImageView);

            row.addView(iconHolder);
            colorMod ^= 1;
        }

        // Runs after the rows even when no insurance was shown.
        setClickableTerms();
    }

    /**
     * Fills the mandatory-insurance block; when invalid, the block and its label are hidden, yet
     * the value and icon are still set to red and ko.
     */
    private void setAssuranceObligatoirePartena(Dossier dossier) {
        TextView valueTV = (TextView) findViewById(R.id.partena_assurance_obligatoire_value_textview);
        ImageView valueIV = (ImageView) findViewById(R.id.partena_assurance_obligatoire_imageview);

        if(!dossier.isMandatoryInsuranceValid()){
            findViewById(R.id.partena_assurance_obligatoire_linearlayout).setVisibility(View.GONE);
            findViewById(R.id.tv_assobl_label).setVisibility(View.GONE);
            valueTV.setTextColor(RED);
            valueIV.setImageResource(R.drawable.ko);
            valueTV.setText(getString(R.string.dossier_invalide));
        } else {
            findViewById(R.id.partena_assurance_obligatoire_linearlayout).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_assobl_label).setVisibility(View.VISIBLE);
            valueTV.setTextColor(GREEN);
            valueIV.setImageResource(R.drawable.ok);
            valueTV.setText(getString(R.string.dossier_valid));
        }
    }

    /**
     * onEvent is called while registered, from onCreate to onDestroy, so a download that ends
     * while the screen is stopped still fills it.
     */
    @Override protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sets a clickable link only on Partena theme
     */
    private void setClickableTerms() {
        // Other themes keep the layout's own text without a link.
        if (!Partenamut.IS_PARTENA) return;
        TextView fileTermsTextView = (TextView) findViewById(R.id.file_bottom_textview);
        String fullText = getString(R.string.file_bottom_office_text);
        final String clickableString = getString(R.string.file_bottom_office_text_clickable);

        SpannableString spannableString = new SpannableString(fullText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent termsIntent = new Intent(Intent.ACTION_VIEW);
                // Opens login.html on the web base URL in whichever app handles ACTION_VIEW.
                termsIntent.setData(Uri.parse(PartenamutParams.getWebBaseUrl("login.html")));
                startActivity(termsIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the default link styling from super, then recolours the link orange and
                // bolds it.
                ds.setColor(getResources().getColor(R.color.pa_orange));
                ds.setFakeBoldText(true);
            }
        };
        // The span covers the first occurrence of the clickable string in the full text, so for
        // every translation the clickable resource must appear verbatim inside the full text.
        spannableString.setSpan(clickableSpan, fullText.indexOf(clickableString), fullText.indexOf(clickableString)+ clickableString.length(), 0);
        // Without LinkMovementMethod, taps on the span would not reach onClick.
        fileTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        fileTermsTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to Tealium on every resume, not only on first creation.
        TealiumHelper.trackScreen("GOK - MF - File Overview",
                "gok-mf-file_overview",
                TealiumHelper.ENV_PRODUCT_PAGE,
                TealiumHelper.CAT_PRODUCTS_BASKET);
    }
}
