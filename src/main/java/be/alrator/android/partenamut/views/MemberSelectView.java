/*
 * Shows one checkbox per member dossier and keeps the checked ones in a list that is static, so
 * every instance shares it. On the travel documents screen, checking a member validates them. It
 * first checks the destination and travel dates, then checks the dossier's insurance data,
 * downloading the dossier or its indemnity periods first when that data is not yet known. A failed
 * check unchecks the box, which removes the dossier again. setScreenName, setSelectedCountry and
 * the date setters should be called before the user checks anything, because the checks read those
 * fields.
 */
package be.alrator.android.partenamut.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import be.alrator.android.partenamut.AppConstants;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.adapters.DestinationsSpinnerAdapter;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.events.DocumentCompletion;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.network.requestwrapper.EZVKIndemnityRequest;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.DownloadDossierTask;
import be.alrator.android.partenamut.util.PAResponseCallback;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberSelectView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * Static, so it is shared by every instance; init resets it to null, so creating a new view
     * clears the previous selection. It stays null until the first checkbox change.
     */
    public static ArrayList<Dossier> mSelectedDossiers;
    private LinearLayout personsLayout;
    /**
     * Kept in the same order as the checkboxes in personsLayout, so a checkbox's child index is
     * its dossier's index in this list.
     */
    private ArrayList<Dossier> mDossiers;
    private ProgressBar mProgressbar;

    private String mScreenName;

    private DestinationsSpinnerAdapter.Country mSelectedCountry;
    private Date travelStartDate;
    private Date travelEndDate;

    public MemberSelectView(Context context) {
        super(context);
        init(context);
    }

    public MemberSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MemberSelectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_members_select, this, true);
        // Done before reset so that no selection from an earlier instance survives once the
        // checkboxes are rebuilt.
        mSelectedDossiers = null;
        personsLayout = (LinearLayout) findViewById(R.id.vignettes_persons_linear_layout);
        reset();
    }

    public void setSelectedCountry(DestinationsSpinnerAdapter.Country country) {
        mSelectedCountry = country;
    }

    public void setTravelStartDate(Date date) { travelStartDate = date; }

    public void setTravelEndDate(Date date) { travelEndDate = date; }

    public void reset() {
        personsLayout.removeAllViews();
        // Re-read on every reset. When there are no dossiers (null), the layout is left empty and
        // no checkbox can be checked.
        mDossiers = PartenamutParams.getOmnimutParams().getDossiers();
        if (mDossiers != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // One checkbox is added per dossier in list order; onCheckedChanged depends on this
            // one-to-one order.
            for (Dossier dossier : mDossiers) {
                CheckBox personCheck = (CheckBox) inflater.inflate(R.layout.checkbox_vignette_person, personsLayout, false);
                personCheck.setText(dossier.displayFullname());
                personsLayout.addView(personCheck);
                personCheck.setOnCheckedChangeListener(this);
            }
        }
    }

    /**
     * The wrapper forwards the click to listener, so listener must not be null when the button is
     * clicked.
     */
    public void setOnCommandClickListener(final OnClickListener listener) {
        findViewById(R.id.sticker_command_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, boolean isChecked) {
        // Maps the checkbox back to its dossier by position; this holds only because reset adds
        // exactly one child per dossier, in order.
        int index = personsLayout.indexOfChild(compoundButton);
        Dossier dossier = mDossiers.get(index);
        if (mSelectedDossiers == null) {
            mSelectedDossiers = new ArrayList<>();
        }
        if (isChecked) {
            // The contains check keeps the list free of duplicates if the same box reports checked
            // more than once.
            if (!mSelectedDossiers.contains(dossier)) {
                mSelectedDossiers.add(dossier);
            }

            TrackingHelper.sendEvent(getContext(), mScreenName, new AnalyticsEvent("transaction", "select", "select_member"));
            TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_SELECT, "choose_member", TealiumHelper.ATTR_DOCUMENT);
            GTMHelper.pushClickEvent(getContext(), "select_member", mScreenName);

            // Validation runs only for the travel documents screen; on other screens a check just
            // adds the dossier.
            if (TrackingHelper.SCREEN_NAME_TRAVEL_DOCUMENTS.equals(mScreenName)) {

                if (Partenamut.IS_PARTENAMUT) {

                    String error = null;
                    // Checked in order: destination first, then start date, then end date. For
                    // example, with a country set and both dates null, only the start-date error
                    // is shown.
                    if (mSelectedCountry.code == null) {
                        error =  getContext().getString(R.string.documents_error_no_destination);
                    } else if (travelStartDate == null || travelEndDate == null) {
                        error = getContext().getString((travelStartDate == null ? R.string.documents_error_start_date : R.string.documents_error_end_date));
                    }

                    if (error != null) {
                        PAScanByPhoneDialog.defaultDialog(getContext(), PAScanByPhoneDialog.TYPE_ERROR, null, error).show();
                        // Unchecking fires this listener again with isChecked false, removing the
                        // dossier just added.
                        compoundButton.setChecked(false);
                        return;
                    }
                }

                // When the dossier already holds its mandatory and at least one other insurance,
                // it is validated at once. Otherwise it is downloaded first, and with no network
                // the selection is kept without any check.
                if (dossier.getAoInsurance() != null && dossier.getInsurances() != null && !dossier.getInsurances().isEmpty()) {
                    if (!checkValidities(dossier)) {
                        compoundButton.setChecked(false);
                    }
                } else if (AppUtils.hasNetworkConnection(getContext())) {
                    // The loader disables every checkbox and the command button until the download
                    // finishes, and again while the eligibility lookup that checkValidities may
                    // start is pending, so no other selection can interleave.
                    displayLoader();
                    new DownloadDossierTask(getContext()) {
                        @Override
                        protected void onPostExecute(Dossier newDossier) {
                            super.onPostExecute(newDossier);
                            hideLoader();
                            // The downloaded dossier, not the list entry, is validated; a false
                            // result unchecks the box and so drops the selection.
                            if (!checkValidities(newDossier)) {
                                compoundButton.setChecked(false);
                            }
                        }
                    }.execute(dossier);
                }
            } else if (mScreenName == null) {
                // Only logged; the selection is still kept.
                Log.e("Screen name", "mScreenName is NULL ! Set a screenName in order to verify member status on selection ");
            }

        } else {
            // Reached when a box is unchecked, including the programmatic unchecks made after a
            // failed check.
            if (mSelectedDossiers.contains(dossier)) {
                mSelectedDossiers.remove(dossier);
            }
        }
    }

    /**
     * The progress bar is created once and attached only when it has no parent, so repeated calls
     * neither stack bars nor add a child twice. It is centered over the view.
     */
    private void displayLoader() {
        if (mProgressbar == null) {
            mProgressbar = new ProgressBar(getContext());
        }
        if (mProgressbar.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            addView(mProgressbar, params);
        }
        mProgressbar.setVisibility(VISIBLE);
        personsLayout.setAlpha(0.3f);
        for (int i = 0; i < personsLayout.getChildCount(); ++i) {
            personsLayout.getChildAt(i).setEnabled(false);
        }
        View commandButton = findViewById(R.id.sticker_command_button);
        commandButton.setAlpha(0.3f);
        commandButton.setEnabled(false);
    }
    /**
     * The progress bar stays attached and is only set to GONE; displayLoader shows it again. Alpha
     * and enabled state go back to normal for every checkbox and for the command button.
     */
    private void hideLoader() {
        if (mProgressbar != null) {
            mProgressbar.setVisibility(GONE);
        }
        personsLayout.setAlpha(1f);
        for (int i = 0; i < personsLayout.getChildCount(); ++i) {
            personsLayout.getChildAt(i).setEnabled(true);
        }
        View commandButton = findViewById(R.id.sticker_command_button);
        commandButton.setAlpha(1f);
        commandButton.setEnabled(true);
    }
    /**
     * Returns false only for a blocking error, after showing an error dialog. Informational
     * messages and a pending eligibility lookup still return true, so the box stays checked.
     */
    private boolean checkValidities(Dossier dossier) {
        if (Partenamut.IS_PARTENA) return checkValiditiesPartena(dossier);
        else return checkValiditiesPartenamut(dossier);
    }
    /**
     * The first failing condition in the chain decides the outcome. A missing or invalid mandatory
     * insurance, or a non-Belgian social security, is an error. An invalid complementary insurance
     * or known ineligibility for indemnities only shows an info dialog. An unknown eligibility
     * starts a lookup that calls this check again once the flag is set.
     */
    private boolean checkValiditiesPartena(Dossier dossier) {
        String error = null;
        String info = null;

        if (dossier.getAoInsurance() == null) {
            error = getContext().getString(R.string.travel_documents_invalid_ao_message);
        } else if (!dossier.isBelgianSocialSecurity()) {
            error = getContext().getString(R.string.travel_documents_invalid_nationality_message);
        } else if (!dossier.isMandatoryInsuranceValid()) {
            error = getContext().getString(R.string.travel_documents_invalid_ao_message);
        } else if (!dossier.isComplementaryInsuranceValid()) {
            info = getContext().getString(R.string.travel_documents_invalid_ac_message);
        } else if (dossier.getIndemnitiesEligibleEZVK_CEAM() == null) {
            verifyIndemnitiesIfTravelDocuments(dossier);
        } else if (!dossier.getIndemnitiesEligibleEZVK_CEAM()) {
            info = getContext().getString(R.string.travel_documents_invalid_indemnities_message);
        }

        if (error != null) {
            PAScanByPhoneDialog.defaultDialog(getContext(), PAScanByPhoneDialog.TYPE_ERROR, null, error).show();
            return false;
        } else if (info != null) {
            // Informational only: the dialog has a single OK button and the selection is kept.
            new MaterialDialog.Builder(getContext())
                    .content(info)
                    .positiveText(android.R.string.ok)
                    .build()
                    .show();
        }

        return true;
    }
    /**
     * Uses the same error chain as checkValiditiesPartena, but the complementary insurance is
     * checked only when the member is known to be eligible. A known ineligible member gets an info
     * message and triggers an indemnity request for the chosen country and dates. info is a
     * CharSequence because getText keeps the styling of the string resource.
     */
    private boolean checkValiditiesPartenamut(final Dossier dossier) {
        String error = null;
        CharSequence info = null;

        if (dossier.getAoInsurance() == null) {
            error = getContext().getString(R.string.travel_documents_invalid_ao_message);
        } else if (!dossier.isBelgianSocialSecurity()) {
            error = getContext().getString(R.string.travel_documents_invalid_nationality_message);
        } else if (!dossier.isMandatoryInsuranceValid()) {
            error = getContext().getString(R.string.travel_documents_invalid_ao_message);
        } else if (dossier.getIndemnitiesEligibleEZVK_CEAM() != null && dossier.getIndemnitiesEligibleEZVK_CEAM()) {
            if (!dossier.isComplementaryInsuranceValid()) {
                info = getContext().getString(R.string.travel_documents_invalid_ac_message);
            }
        } else if (dossier.getIndemnitiesEligibleEZVK_CEAM() == null) {
            verifyIndemnitiesIfTravelDocuments(dossier);
        } else if (!dossier.getIndemnitiesEligibleEZVK_CEAM()) {

            // The country code "AU" picks the outside-Europe wording; any other code, or none,
            // gets the default message.
            if (mSelectedCountry.code != null && mSelectedCountry.code.equals("AU")) {
                info = getContext().getText(R.string.travel_documents_invalid_indemnities_message_outside_europe);
            }  else {
                info = getContext().getText(R.string.travel_documents_invalid_indemnities_message);
            }

            // Built from the current country code and travel dates, so these must already be set;
            // onCheckedChanged enforces this beforehand on the Partenamut build.
            EZVKIndemnityRequest request = new EZVKIndemnityRequest(dossier, mSelectedCountry.code, travelStartDate, travelEndDate);

            // Both callbacks only defer to PAResponseCallback, so nothing in this view changes
            // when the request returns.
            ApiRetriever.getInstance().mAuthClient.createTaskForIndemnityEZVK_CEAM(request, new PAResponseCallback() {
                @Override
                public void onSuccess(String response, int statusCode) {
                    super.onSuccess(response, statusCode);
                }

                @Override
                public void onFailure(String message, int statusCode) {
                    super.onFailure(message, statusCode);
                }
            });
        }

        if (error != null) {
            PAScanByPhoneDialog.defaultDialog(getContext(), PAScanByPhoneDialog.TYPE_ERROR, null, error).show();
            return false;
        } else if (info != null) {
            new MaterialDialog.Builder(getContext())
                    .content(info)
                    .positiveText(android.R.string.ok)
                    .build()
                    .show();
        }

        return true;
    }
    /**
     * With no network nothing happens and the eligibility flag stays null, so the next check of
     * this dossier tries again.
     */
    private void verifyIndemnitiesIfTravelDocuments(final Dossier dossier) {
        if (AppUtils.hasNetworkConnection(getContext())) {
            displayLoader();
            ApiRetriever.getInstance().getAuthClient().getInsuranceIndemnities(dossier.getRefId(), new PAResponseCallback() {
                @Override
                public void onSuccess(String response, int statusCode) {
                    super.onSuccess(response, statusCode);

                    // Eligible unless an indemnity period is still running; an unparsable body only counts as eligible on 204
                    boolean valid = true;
                    try {
                        JSONArray insurancesIndemnities = new JSONArray(response);
                        Date now = new Date();

                        for (int i = 0; i < insurancesIndemnities.length(); ++i) {
                            JSONObject insuranceIndemnity = insurancesIndemnities.getJSONObject(i);
                            if (insuranceIndemnity.has("endDate")) {
                                String endDateText = insuranceIndemnity.getString("endDate");

                                try {
                                    Date endDate = AppConstants.INSURANCES_PERIOD_DATE_FORMAT.parse(endDateText);
                                    if (now.before(endDate)) {
                                        valid = false;
                                        break;
                                    }
                                } catch (ParseException ignored) {}
                            }
                        }
                    } catch (JSONException e) {
                        valid = statusCode == 204;
                    }

                    // Storing the result on the dossier makes the follow-up checkValidities call
                    // take the branch for known eligibility instead of starting another lookup.
                    dossier.setIndemnitiesEligibleEZVK_CEAM(valid);

                    // The return value is ignored. Error cases were already ruled out by the first
                    // pass over this dossier, so this second pass can only show an info dialog.
                    checkValidities(dossier);
                    hideLoader();
                }

                @Override
                public void onFailure(String message, int statusCode) {
                    super.onFailure(message, statusCode);
                    // On failure the flag stays null and the box stays checked; only the loader is
                    // removed.
                    hideLoader();
                }
            });
        }
    }

    /**
     * Returns the shared static list itself, which is null until the first checkbox change.
     */
    public ArrayList<Dossier> getSelectedDossiers() {
        return mSelectedDossiers;
    }

    public void onEvent(DocumentCompletion event) {

    }

    public String getScreenName() {
        return mScreenName;
    }

    public void setScreenName(String mScreenName) {
        this.mScreenName = mScreenName;
    }

    /**
     * False both before any selection (null list) and after every box has been unchecked again
     * (empty list).
     */
    public boolean isValid() {
        return mSelectedDossiers != null && mSelectedDossiers.size() > 0;
    }
}
