/*
 * Shows the final summary of a scan declaration and sends it. The view holds the title, the member
 * line, a pager of scanned documents and a column of label/value views, all read from the
 * declaration held by the ScanByPhoneHelper singleton. refreshInfos clears and rebuilds that
 * column on each call, once from onViewCreated and again whenever setMenuVisibility reports the
 * fragment visible with an activity attached. Tapping the title edits it through a dialog that
 * saves progress. nextStep sends the request through the helper and advances only from the
 * response callback. While started, the fragment gets sticky EventBus events that refresh the
 * pager's pages and set its height.
 */
package be.alrator.android.partenamut.fragments.scan_by_phone;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.alrator.android.partenamut.AppConstants;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.adapters.DocumentsPagerAdapter;
import be.alrator.android.partenamut.domain.models.PADate;
import be.alrator.android.partenamut.domain.models.PATempImage;
import be.alrator.android.partenamut.events.ScanDocumentsUriChangedEvent;
import be.alrator.android.partenamut.events.ViewPagerHeightCalculatedEvent;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.viewpagerindicator.IconPageIndicator;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class ScanByPhoneFragmentStepResume extends ScanByPhoneBaseFragment implements ViewPager.OnPageChangeListener {

    //region FIELDS & DATA
    private TextView titleTextview;
    private TextView infosTextview;
    private ViewPager mViewpager;
    private IconPageIndicator mPageIndicators;
    private DocumentsPagerAdapter mAdapter;
    private LinearLayout mFieldsValuesLayout;

    /**
     * The current pager page. It is restored from "pagerPos" after recreation and is used only to
     * decide whether the indicators are shown.
     */
    private int mPagerPosition;

    /**
     * Used in dp as the bottom margin of value rows and separators.
     */
    private static final int FIELDS_HORIZONTAL_SPACING = 12;
    //endregion

    //region FRAGMENT LIFECYCLE
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited analytics names are replaced with this step's values.
        ANALYTICS_SCREEN_NAME = "gok-sbp-51-submit";
        ANALYTICS_ACTION_NAME = "step5";
        //recuperation data apres rotation
        if(savedInstanceState != null) {
            // With no saved "pagerPos" entry the position falls back to page 0.
            mPagerPosition = savedInstanceState.getInt("pagerPos", 0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextview = (TextView) view.findViewById(R.id.resume_query_object_textview);
        infosTextview = (TextView) view.findViewById(R.id.resume_query_infos_textview);

        mViewpager = (ViewPager) view.findViewById(R.id.viewPager);
        mPageIndicators = (IconPageIndicator) view.findViewById(R.id.pagerIndicators);

        mFieldsValuesLayout = (LinearLayout) view.findViewById(R.id.resume_fields_values_layout);

        // The fragment listens to its own pager so that indicator visibility follows page changes.
        mViewpager.addOnPageChangeListener(this);
        view.findViewById(R.id.scan_documents_pager_left_arrow).setOnClickListener(onClickPagerNavigation);
        view.findViewById(R.id.scan_documents_pager_right_arrow).setOnClickListener(onClickPagerNavigation);
        titleTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeReferralTitle();
            }
        });

        // maj indicateurs au cas ou mPagerPosition définie dans saveInstance (apres rotation)
        onPageSelected(mPagerPosition);

        // peuplement données
        refreshInfos();

        Button nextbutton = (Button) view.findViewById(R.id.resume_next_button);
        // The button label comes from getNextButtonTitle, and a click runs this class's nextStep,
        // which sends the request.
        nextbutton.setText(getNextButtonTitle());
        nextbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanByPhoneFragmentStepResume.this.nextStep();
            }
        });

        // mettre la hauteur du viewpager
        mViewpager.post(new Runnable() {
            @Override
            public void run() {
                // Runs from the pager's message queue rather than inline, applying the height
                // stored in the helper; a later ViewPagerHeightCalculatedEvent applies it again.
                setPagerHeight();
            }
        });
    }
    private void setPagerHeight(){
        int height = ScanByPhoneHelper.getInstance().getViewPagerHeight();
        Log.i("ViewPager", "SettingViewPagerHeight : " + height);
        // The cast requires the pager's parent to be a LinearLayout, otherwise a
        // ClassCastException is thrown.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewpager.getLayoutParams();
        layoutParams.height = height;
        mViewpager.setLayoutParams(layoutParams);
    }

    private void refreshInfos(){
        // The title falls back from the declaration title to the document type label. If both are
        // null, the existing text is kept.
        ScanByPhoneHelper helper = ScanByPhoneHelper.getInstance();

        // maj titre
        if(helper.getDeclaration().getTitle() != null) {
            titleTextview.setText(helper.getDeclaration().getTitle());
        }
        else if(helper.getDocumentType() != null){
            titleTextview.setText(helper.getDocumentType().getLabel());
        }

        // maj infos nom_declarant
        String infos = "";
        String memberName = helper.getDeclaration().getMember();
        if(memberName != null) {
            // The member name is wrapped in <b> and rendered through Html.fromHtml, giving " for
            // <b>name</b>" with the name in bold. With no member the line is set to empty text.
            infos += String.format(" %s <b>%s</b>", getString(R.string.scan_resume_for), memberName);
        }

        infosTextview.setText(Html.fromHtml(infos));


        // On the first call the adapter is created and bound to the pager and indicators. Later
        // calls only notify it, so the pager keeps its state across refreshes.
        if(mAdapter == null) {
            mAdapter = new DocumentsPagerAdapter(getActivity(), null);
            mViewpager.setAdapter(mAdapter);
            mPageIndicators.setViewPager(mViewpager);
        }
        else {
            mAdapter.notifyDataSetChanged();
            try {
                // Binds the indicator to this pager; a pager it already shows is left as it is.
                mPageIndicators.setViewPager(mViewpager);
                // Any exception from rebinding or notifying the indicators is swallowed, so a
                // refresh still goes on to rebuild the fields below.
                mPageIndicators.notifyDataSetChanged();
            } catch (Exception e) {
                // exception ignorée
            }
        }

        // maj indicateurs au cas ou position changée
        onPageSelected(mPagerPosition);

        // Clearing first keeps repeated refreshes from piling up duplicate rows.
        mFieldsValuesLayout.removeAllViews();
        // Provider name
        if(helper.getDeclaration().getProviderName() != null) {
            addGroupNameTextview(getString(R.string.scan_forms_provider));
            addGroupValueTextview(helper.getDeclaration().getProviderName());
            addSeparatorView();
        }

        // Prestations
        ArrayList<PADate> prestations = helper.getDeclaration().getDates();
        // The per-service list with its total is shown only when the helper has no single date.
        // Otherwise, and also when the list is null, the single date is shown instead.
        if(prestations != null && helper.getDate() == null) {
            addGroupNameTextview(getString(R.string.scan_forms_prestation));

            for (int i = 0; i < prestations.size(); ++i) {
                PADate prestation = prestations.get(i);
                // Entries missing a date or an amount are skipped without a row.
                if(prestation != null && prestation.getDate() != null && prestation.getAmount() != null) {
                    // Alternance des couleurs de fond de lignes
                    LinearLayout row = addPrestationsLayout(prestation, null);
                    // Shading follows the list index, including skipped entries: indices 0 and 2
                    // are shaded and 1 is clear. The closing separator is added only when the last
                    // entry itself is shown.
                    row.setBackgroundResource((i % 2 == 0) ? R.drawable.background_resume_field_value : android.R.color.transparent);
                    if (i == prestations.size() - 1) {
                        addSeparatorView();
                    }
                }
            }
            if (helper.getDeclaration().getAmount() != null) {
                addGroupNameTextview(getString(R.string.scan_forms_total_amount));
                // The total uses the same euro and decimal formats as the service rows and is
                // coloured green.
                TextView amountTextview = addGroupValueTextview(String.format(AppConstants.EURO_DEVISE_FORMAT, AppConstants.DECIMAL_FORMAT.format(helper.getDeclaration().getAmount())));
                amountTextview.setTextColor(getResources().getColor(R.color.pa_green_valid_color));
            }
        }
        else {
            // Date
            Date date = helper.getDate();
            if (date != null) {
                addGroupNameTextview(getString(R.string.scan_forms_date));
                addGroupValueTextview(AppConstants.DEFAULT_DATE_FORMAT.format(date));
                addSeparatorView();
            }
        }

        // Reason
        String reason = helper.getDeclaration().getReason();
        if(reason != null){
            addGroupNameTextview(getString(R.string.scan_forms_reason));
            addGroupValueTextview(reason);
            addSeparatorView();
        }

        // From
        String from = helper.getFromAddressString();
        if(from != null) {
            addGroupNameTextview(getString(R.string.scan_forms_from_address));
            addGroupValueTextview(from);
            addSeparatorView();
        }

        // To
        String to = helper.getToAddressString();
        if(to != null) {
            addGroupNameTextview(getString(R.string.scan_forms_destination_address));
            addGroupValueTextview(to);
            addSeparatorView();
        }
        // Distance KM
        String distance = helper.getDeclaration().getDistance();
        if(distance != null) {
            addGroupNameTextview(getString(R.string.scan_forms_km_amount));
            // The distance value gets only the plain label indent and no bottom margin, unlike
            // addGroupValueTextview's 1.3 times indent and spacing.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(getFieldPaddingLeft(), 0, 0, 0);
            TextView distanceTextview = addGroupValueTextview(distance, layoutParams);
            distanceTextview.setTextColor(getResources().getColor(R.color.pa_green_valid_color));
        }
    }

    private void addSeparatorView() {
        View view = new View(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.toDP(getActivity(), 0.7f));
        layoutParams.setMargins(0, 0, 0, AppUtils.toDP(getActivity(), FIELDS_HORIZONTAL_SPACING));
        view.setBackgroundColor(Color.parseColor("#e6e6e6"));
        mFieldsValuesLayout.addView(view, layoutParams);
    }

    @Override
    public void setMenuVisibility(boolean isVisible){
        super.setMenuVisibility(isVisible);

        // refresh info from previous scan
        if(isVisible && getActivity() != null) {
            // The activity check skips calls made while the fragment is not attached to an
            // activity. Each visible call both rebuilds the summary and tracks the screen.
            Log.d("Step5", "Refresh infos from setMenuVisibility()");
            refreshInfos();
            TealiumHelper.trackScreen("GOK - SBP - 5.1 - Submit", "gok-sbp-51-submit", TealiumHelper.ENV_WEBFORM, TealiumHelper.CAT_DOCUMENT);
        }
    }
    //endregion

    //region MANAGE DATA
    private void changeReferralTitle() {
        // The dialog opens with the current title and a cross button that clears it. Only Ok
        // writes the text to the title view and the declaration and saves progress; cancel changes
        // nothing.
        View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_scan_change_referral, null, false);
        final EditText edittext = (EditText) dialogContent.findViewById(R.id.scan_referral_edittext);
        edittext.setText(titleTextview.getText().toString());

        ImageView crossButton = (ImageView) dialogContent.findViewById(R.id.scan_referral_cross_button);
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edittext.setText("");
            }
        });

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.scan_dialog_title_referral)
                .customView(dialogContent, false)
                .positiveText("Ok").negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        titleTextview.setText(edittext.getText().toString());
                        ScanByPhoneHelper.getInstance().getDeclaration().setTitle(edittext.getText().toString());
                        ScanByPhoneHelper.getInstance().saveProgress();
                    }
                }).build().show();
    }
    //endregion

    //region ONCLICKLISTENER EVENTS
    /*
        Navigation via les flèches
     */
    private View.OnClickListener onClickPagerNavigation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The left arrow moves one page back and any other view one page forward. ViewPager
            // clamps the target, so the first and last pages stay put.
            if(v.getId() == R.id.scan_documents_pager_left_arrow) {
                mViewpager.setCurrentItem(mViewpager.getCurrentItem() - 1);
            }
            else {
                mViewpager.setCurrentItem(mViewpager.getCurrentItem() + 1);
            }
        }
    };
    //endregion

    //region ONPAGECHANGELISTENER
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // NA
    }

    @Override
    public void onPageSelected(int position) {
        // show indicators only with more than 1 page
        ArrayList<PATempImage> pages = ScanByPhoneHelper.getInstance().getDocumentsUri();
        // The indicators are visible only with two or more documents; one page or none hides them.
        // The position is recorded before this check.
        mPagerPosition = position;
        if(pages != null && pages.size() > 1) {
            mPageIndicators.setVisibility(View.VISIBLE);
        }
        else {
            mPageIndicators.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // NA
    }
    //endregion

    //region BUTTON PRIMARY ACTION
    @Override
    public String getNextButtonAnalyticsAction() {
        return "submit_document";
    }

    @Override
    public String getNextButtonTitle() {
        // The shared button label, which onViewCreated puts on this step's own button.
        return getString(R.string.scan_send);
    }
    //endregion

    //region BUTTON NEXTSTEP
    @Override
    public void nextStep() {
        //region ANALYTICS (GA + GTM + Tealium)
        TrackingHelper.sendEvent(getActivity(), ANALYTICS_SCREEN_NAME, new AnalyticsEvent("transaction", "submit", "sbp_sent"));
        // Submission is tracked before the request is sent, so it is counted whether or not
        // sending succeeds.
        GTMHelper.pushClickEvent(getActivity(),"submit_document", ANALYTICS_SCREEN_NAME);
        TealiumHelper.trackEvent("submit_document", "upload_sbp", TealiumHelper.ATTR_DOCUMENT);
        //endregion

        ScanByPhoneHelper.getInstance().sendRequest(getActivity(), new Callback() {
            // A failure is ignored and the flow stays on this step.
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Any response advances through the base class's nextStep, skipping this override
                // so the request is not sent again.
                ScanByPhoneFragmentStepResume.super.nextStep();
            }
        });
    }
    //endregion

    //region CALLBACKS
    private void processWithResult(final MaterialDialog dialog, final String errorText, final boolean sentWithSuccess){
        if(isAdded() && getActivity() != null) { // request check executed in another fragment -> unwanted callback possible
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.hideDialog(dialog);
                    ScanByPhoneHelper.getInstance().getDeclaration().setTitle(titleTextview.getText().toString());

                    ScanByPhoneHelper.getInstance().setSentWithSuccess(sentWithSuccess);
                    ScanByPhoneHelper.getInstance().setFailureMessage(errorText);
                    ScanByPhoneFragmentStepResume.super.nextStep();
                }
            });
        }
    }

    /**
     * Before the adapter exists the event is ignored, because the first refreshInfos builds the
     * adapter from the current data anyway.
     */
    public void onEvent(ScanDocumentsUriChangedEvent event){
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mPageIndicators.notifyDataSetChanged();
            Log.e("frag", "pager adapter notified new Uri");
        }
    }

    public void onEvent(ViewPagerHeightCalculatedEvent event){
        setPagerHeight();
    }

    //endregion

    //region EVENTBUS INIT REG
    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration also delivers the latest posted height and document events at once,
        // so values computed before this step started still apply.
        EventBus.getDefault().registerSticky(this);
        Log.e("frag", "onStart");
    }

    @Override
    public void onStop() {
        // Unregistering in onStop pairs with onStart, so nothing is delivered while the fragment
        // is stopped.
        EventBus.getDefault().unregister(this);
        Log.e("frag", "onStop");
        super.onStop();
    }
    //endregion

    //region DYNAMIC FIELDS CREATION
    // Ajout du nom du groupe haut
    private TextView addGroupNameTextview(String text) {
        // Group labels are bold at 14 sp, indented by the field padding and with no bottom margin,
        // so the value that follows sits close under them.
        TextView resumeOptionsGroupTextview = new TextView(getActivity());
        resumeOptionsGroupTextview.setTextColor(getResources().getColor(R.color.pa_text_dark));
        resumeOptionsGroupTextview.setTypeface(null, Typeface.BOLD);
        resumeOptionsGroupTextview.setText(text);
        //TODO: global fontsize
        resumeOptionsGroupTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(getFieldPaddingLeft(), 0, 0, 0);
        mFieldsValuesLayout.addView(resumeOptionsGroupTextview, layoutParams);
        return resumeOptionsGroupTextview;
    }

    // Ajout de la valeur
    private TextView addGroupValueTextview(String value){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Values are indented 1.3 times the label indent, truncated to int: with a 32 px indent
        // this gives 41 px. Their bottom margin separates them from the next group.
        layoutParams.setMargins((int)(getFieldPaddingLeft() * 1.3), 0, 0, AppUtils.toDP(getActivity(), FIELDS_HORIZONTAL_SPACING));
        return addGroupValueTextview(value, layoutParams);
    }

    private TextView addGroupValueTextview(String value, ViewGroup.LayoutParams layoutParams) {
        TextView valueTextview = getValueTextview(value);
        mFieldsValuesLayout.addView(valueTextview, layoutParams);
        return valueTextview;
    }

    // Ajout d'un layout date et montant
    private LinearLayout addPrestationsLayout(PADate date, LinearLayout.LayoutParams layoutParams){
        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The same 1.3 times indent is applied as left and right padding, so the date and amount
        // line up with the other values.
        int padding = (int)(getFieldPaddingLeft() * 1.3);
        mainLayout.setPadding(padding, 0, padding, 0);

        TextView dateTextview = getValueTextview( AppConstants.DEFAULT_DATE_FORMAT.format(date.getDate()));
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The date takes the free width at weight 1, which pushes the amount to the right edge.
        dateParams.weight = 1f;
        mainLayout.addView(dateTextview, dateParams);
        TextView amountTextview = getValueTextview(String.format(AppConstants.EURO_DEVISE_FORMAT, AppConstants.DECIMAL_FORMAT.format(date.getAmount())));
        mainLayout.addView(amountTextview);
        mainLayout.setGravity(Gravity.CENTER_VERTICAL);
        // When no params are given, the row fills the width at a fixed 22 dp height.
        mFieldsValuesLayout.addView(mainLayout, layoutParams == null ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.toDP(getActivity(), 22)) : layoutParams);
        return mainLayout;
    }

    // Ajout d'un textview simple au layout principal
    private TextView getValueTextview(String text){
        TextView valueTextview = new TextView(getActivity());
        valueTextview.setTextColor(getResources().getColor(R.color.pa_text_dark));
        valueTextview.setText(text);
        valueTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return valueTextview;
    }

    private int getFieldPaddingLeft(){
        // The base indent is 16 dp converted through AppUtils.toDP.
        return AppUtils.toDP(getActivity(), 16);
    }
    private int getFieldBottomMargin(){
        return AppUtils.toDP(getActivity(), FIELDS_HORIZONTAL_SPACING - 4);
    }
    //endregion

    //region OVERRIDES
    @Override
    public int getContentLayout() {
        // The layout must provide every view id looked up in onViewCreated.
        return R.layout.fragment_scan_by_phone_step_5;
    }

    @Override
    public boolean showNextButton() {
        // The shared next button is hidden because this layout has its own send button.
        return false;
    }
    //endregion
}
