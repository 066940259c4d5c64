/*
 * Builds and validates the data-entry form of one scan-by-phone step, with fields created in code
 * according to the document type held by the ScanByPhoneHelper singleton. "Type 1" gets a reason
 * spinner, one date field, a from and a destination address block and a read-only distance. The
 * other types get rows of date and amount with a read-only running total, and "Type 3" also gets a
 * provider field. addAllFields rebuilds the form in onViewCreated and again each time
 * setMenuVisibility turns on, and it fills the parallel lists mDateEditTexts and mAmountEditTexts,
 * whose index i is read together with index i of the PADate list mDates. The next button runs
 * isValid, copies the field values into the declaration and into PADates written through
 * Partenamut.daoSession, and for "Type 1" may first fetch the distance from ApiRetriever.
 * processNext then advances the flow, showing a slideshow first when the preferences ask for it.
 */
package be.alrator.android.partenamut.fragments.scan_by_phone;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import be.alrator.android.partenamut.AppConstants;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.activities.SlidesShowActivity;
import be.alrator.android.partenamut.adapters.ReasonsSpinnerAdapter;
import be.alrator.android.partenamut.domain.models.PADate;
import be.alrator.android.partenamut.domain.models.PADeclaration;
import be.alrator.android.partenamut.domain.models.PADocumentType;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.PAResponseCallback;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;
import be.alrator.android.partenamut.views.AddressLayout;
import be.alrator.android.partenamut.views.FixedFocusScrollView;
import be.alrator.android.partenamut.views.PAScanByPhoneDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ScanByPhoneFragmentStepForms extends ScanByPhoneBaseFragment implements AdapterView.OnItemSelectedListener, View.OnFocusChangeListener, AddressLayout.AddressCompletedListener {

    /**
     * Reason picker used only for "Type 1"; its parent LinearLayout is moved in and out of
     * mRootLinear as one block together with mReasonTextview.
     */
    private Spinner mSpinner;
    /**
     * Single date field of "Type 1"; it is null for the other types, and nextStep uses that null
     * check to choose between saving one date and saving the rows.
     */
    private EditText mDateField;
    private EditText mProviderEditText;
    private EditText mDistanceEditText;
    /**
     * Every EditText created with exactly TYPE_CLASS_DATETIME is appended here by
     * getDefaultEditText, including the single "Type 1" date field. The list is emptied at the
     * start of each rebuild, and row order is list order.
     */
    private ArrayList<EditText> mDateEditTexts = new ArrayList<>();
    private AddressLayout mFromAddressLayout;
    private AddressLayout mDestinationAddressLayout;
    /**
     * Holds one horizontal row per date and amount pair; it is created once and then reused, being
     * emptied on each rebuild.
     */
    private LinearLayout mDatesAndAmountLayout;
    /**
     * Read-only total display. Amount fields created while it is non-null get a watcher that
     * recomputes the total on every keystroke.
     */
    private EditText mTotalAmountPaidEditText;
    /**
     * Amount fields in row order, appended by getDefaultEditText; index i pairs with index i of
     * mDateEditTexts and of mDates.
     */
    private ArrayList<EditText> mAmountEditTexts = new ArrayList<>();

    /**
     * Never changed in this class, so the date field placed directly in mRootLinear is always
     * tagged with the Integer 0, which selectDate does not treat as a PADate.
     */
    private int datesTag = 0;
    /**
     * Incremented once per amount field and not reset on rebuild, so tags keep rising across
     * rebuilds (0, 1, 2, …).
     */
    private int amountsTag = 0;
    /**
     * Records whether the first build in onViewCreated completed; it is false when the root view
     * or the document type was not available yet.
     */
    private boolean didAddFieldsInOnCreate = false;

    private TextView mReasonTextview;
    private FixedFocusScrollView mScrollView;
    private LinearLayout mRootLinear;
    /**
     * True when the document type string equals "Type 1"; it selects the layout, the validation
     * path and whether the reason is saved.
     */
    private boolean isTypeTransport;
    private PADeclaration mDeclaration;
    /**
     * Field whose focus hideKeyboardAndRemoveFocus and onBackPressed clear; onFocusChange sets it.
     */
    private EditText mFocusedEditText;
    /**
     * PADate entries behind the rows, taken from the declaration's getDates. selectDate creates
     * the list when it is null and appends each new PADate it inserts.
     */
    private ArrayList<PADate> mDates;
    /**
     * PADate edited by the open date picker. selectDate sets it, and onDateSet resets it to null
     * after saving, so a later set on the same dialog does nothing.
     */
    private PADate mSelectedDate;
    /**
     * Wrapper around the next button. removeAllViews detaches it, so each rebuild appends it again
     * at the end of the form, and its first child serves as the focus target.
     */
    private LinearLayout nextStepButtonLayout;

    /**
     * Written by isValid and checkDate just before they return false, then shown by
     * displayErrorMessage; it keeps its last value until overwritten.
     */
    private String mErrorMessage;
    /**
     * Field height in dp, converted with AppUtils.toDP. A third of it (48 / 3 = 16 dp) is the
     * negative top margin that pulls the read-only distance and total up under their titles.
     */
    private static final int FIELDS_HEIGHT = 48;

    /**
     * Set on mRootLinear so that tapping empty form space closes the keyboard and drops focus.
     */
    private View.OnClickListener onCLickOutSideField = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboardAndRemoveFocus();
        }
    };

    /**
     * Hides the soft keyboard, clears the recorded field's focus, then parks focus on a view that
     * is not an input.
     */
    private void hideKeyboardAndRemoveFocus() {
        AppUtils.hideKeyboard(getActivity());

        if (mFocusedEditText != null) {
            mFocusedEditText.clearFocus();
        }

        //we use this view in order to not focus anything else
        View dummyView = nextStepButtonLayout.getChildAt(0);
        // nextStepButtonLayout must already hold a child here, because getChildAt returns null
        // when it is empty.
        dummyView.requestFocus();
    }

    /**
     * Attached to the read-only distance and total fields. Returning true consumes the touch, so
     * those fields never react to it beyond closing the keyboard.
     */
    private View.OnTouchListener onTouchOutSideField = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyboardAndRemoveFocus();
            return true;
        }
    };

    /**
     * Returns true for every editor action, so no action falls through to the default handling;
     * only Done closes the keyboard.
     */
    private TextView.OnEditorActionListener onEditorActionDone = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboardAndRemoveFocus();
            }
            return true;
        }
    };

    /**
     * Opens the picker when a row date field gains focus, for example through keyboard navigation,
     * in addition to the touch path.
     */
    private final View.OnFocusChangeListener onDateFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                selectDate(v);
            }
        }
    };

    /**
     * Tracking only: sends the "field_amount" input event to both analytics channels when an
     * amount field is focused.
     */
    private final View.OnFocusChangeListener onFocusAmountChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                sendAnalyticsInputEvent("field_amount");
                TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_INPUT, "field_amount", TealiumHelper.ATTR_DOCUMENT);
            }
        }
    };

    /**
     * Appends an empty date and amount row and reports it to the three analytics channels.
     */
    private View.OnClickListener onClickAddDateAndAmount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addDateAndAmount();
            TrackingHelper.sendEvent(getActivity(), ANALYTICS_SCREEN_NAME, new AnalyticsEvent("transaction", "add", "add_bill"));
            sendAnalyticsEvent("add_payment");
            TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_ADD, "add_payment", TealiumHelper.ATTR_DOCUMENT);
        }
    };
    /**
     * Acts on ACTION_UP only and returns true there, so the touch never reaches the EditText and
     * no keyboard opens; performClick keeps click semantics for accessibility services.
     */
    private View.OnTouchListener onTouchDateField = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
                selectDate(v);
                return true;
            }
            return false;
        }
    };

    /**
     * Sets the analytics names in the base-class fields before any event or screen tracking can
     * read them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ANALYTICS_SCREEN_NAME = "gok-sbp-31-enter_document_data";
        ANALYTICS_ACTION_NAME = "step4";

        mScreenName = ANALYTICS_SCREEN_NAME;

    }

    /**
     * Looks up the fixed views, wires the next button, builds the dynamic fields and fills the
     * reason spinner, restoring the saved reason when it is in the list.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSpinner = (Spinner) view.findViewById(R.id.forms_spinner_reason);
        mScrollView = (FixedFocusScrollView) view.findViewById(R.id.forms_scrollview);
        mRootLinear = (LinearLayout) view.findViewById(R.id.forms_root_linear);
        mRootLinear.setOnClickListener(onCLickOutSideField);

        ScanByPhoneHelper scanHelper = ScanByPhoneHelper.getInstance();
        // Captured once here; selectDate, removeDateAndAmount and nextStep all work on this same
        // reference.
        mDates = scanHelper.getDeclaration().getDates();

        nextStepButtonLayout = (LinearLayout) view.findViewById(R.id.forms_next_button_dummy_layout);
        Button nextStepButton = (Button) nextStepButtonLayout.findViewById(R.id.forms_next_button);
        nextStepButton.setText(getNextButtonTitle());
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
        mReasonTextview = (TextView) view.findViewById(R.id.forms_reason_title_textview);
        mDeclaration = ScanByPhoneHelper.getInstance().getDeclaration();

        // Returns false when no document type is known yet; setMenuVisibility rebuilds the form
        // later.
        didAddFieldsInOnCreate = addAllFields();

        String[] stringArray = this.getResources().getStringArray(R.array.array_scan_forms_reasons);
        ArrayList<String> reasonsList = new ArrayList<>(Arrays.asList(stringArray));

        ReasonsSpinnerAdapter adapter = new ReasonsSpinnerAdapter(getActivity(), reasonsList);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(this);

        // A selection position equal to the item count is the "no reason chosen" state, since
        // isValid treats getSelectedItemPosition() == adapter count as unselected.
        if (adapter.getCount() == 1) {
            //just the select reason item
            mSpinner.setSelection(0);

        } else {
            // Position equal to getCount(), the no-choice state described above; scrollTo resets
            // the spinner's own scroll offset.
            mSpinner.setSelection(mSpinner.getCount());
            mSpinner.scrollTo(0, 0);
        }

        String savedReason = scanHelper.getDeclaration().getReason();
        if (savedReason != null) {
            // indexOf returns -1 when the saved text is not in the current list, and that case
            // leaves the no-choice selection.
            int index = reasonsList.indexOf(savedReason);

            if (index != -1) {
                //corresponding reason available
                mSpinner.setSelection(index);
            }
        }
    }


    /**
     * Rebuilds the whole dynamic form and returns true once built. It returns false when
     * mRootLinear is null (a retry is then posted) or when there is no document type. For the
     * non-transport types the final layout is: optional provider, prestation title, rows, add
     * button, total title, total and next button.
     */
    private boolean addAllFields() {
        //views not ready yet, retry later
        if (mRootLinear == null) {
            // Each call that still finds no root posts another one, so retries repeat every 300 ms
            // until the root exists; the result of a retry is discarded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addAllFields();
                }
            }, 300);

            return false;
        }

        // Emptied before the type check, so both lists are empty even when the method then returns
        // false for an unknown type.
        mDateEditTexts.clear();
        mAmountEditTexts.clear();

        ScanByPhoneHelper scanHelper = ScanByPhoneHelper.getInstance();
        PADocumentType documentType = scanHelper.getDocumentType();

        if (documentType == null) {
            //document type not known yet
            return false;
        }

        //remove previously added fields
        mRootLinear.removeAllViews();
        // A type chosen again may have none of these, so the old fields must not be read.
        mDateField = null;
        mProviderEditText = null;
        mDistanceEditText = null;
        mFromAddressLayout = null;
        mDestinationAddressLayout = null;

        isTypeTransport = documentType.getType().equals("Type 1");

        if (isTypeTransport) {
            // Reason title and spinner block go back to the top of the form, and only for "Type
            // 1".
            mRootLinear.addView(mReasonTextview);
            mRootLinear.addView((LinearLayout) mSpinner.getParent());
            ((LinearLayout) mSpinner.getParent()).setVisibility(View.VISIBLE);
            mReasonTextview.setVisibility(View.VISIBLE);

            // The three-argument addField puts both title and field in mRootLinear, and the
            // datetime type registers this field in mDateEditTexts with tag 0.
            mDateField = addField(getString(R.string.scan_forms_date), getString(R.string.travel_hint_date), InputType.TYPE_CLASS_DATETIME);

            if (scanHelper.getDeclaration().getDate() != null) {
                mDateField.setText(AppConstants.DEFAULT_DATE_FORMAT.format(scanHelper.getDeclaration().getDate()));
            }

            // addAddressLayout picks from or destination by comparing this title with the
            // from-address string, and it appends the block to mRootLinear itself.
            mFromAddressLayout = addAddressLayout(getString(R.string.scan_forms_from_address));
            mDestinationAddressLayout = addAddressLayout(getString(R.string.scan_forms_destination_address));
            // Passing a null parent puts the field in mRootLinear; its text plain type keeps it
            // out of both tracking lists.
            mDistanceEditText = addField(getString(R.string.scan_forms_km_amount), "", InputType.TYPE_CLASS_TEXT, null);

            // Made non-focusable and styled as large green text so it reads as a computed value,
            // not an input.
            mDistanceEditText.setFocusable(false);
            mDistanceEditText.setFocusableInTouchMode(false);
            mDistanceEditText.setTextColor(getResources().getColor(R.color.pa_green_valid_color));
            mDistanceEditText.setPadding(0, 0, 0, 0);
            mDistanceEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            mDistanceEditText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mDistanceEditText.setOnTouchListener(onTouchOutSideField);

            // With FIELDS_HEIGHT 48 this is toDP(16). The margins are -16 dp at the top and 16 dp
            // at the bottom.
            int topMargin = AppUtils.toDP(getActivity(), FIELDS_HEIGHT / 3);
            LinearLayout.LayoutParams distanceParams = (LinearLayout.LayoutParams) mDistanceEditText.getLayoutParams();
            distanceParams.setMargins(0, -topMargin, 0, topMargin);

            // Restores a distance computed earlier for this declaration.
            if (scanHelper.getDeclaration().getDistance() != null) {
                mDistanceEditText.setText(scanHelper.getDeclaration().getDistance());
            }

        } else if (documentType.getType().equals("Type 2")) {
            ((LinearLayout) mSpinner.getParent()).setVisibility(View.GONE);
            mReasonTextview.setVisibility(View.GONE);

        } else if (documentType.getType().equals("Type 3")) {
            ((LinearLayout) mSpinner.getParent()).setVisibility(View.GONE);
            mReasonTextview.setVisibility(View.GONE);

            // The signed-number flags differ from the decimal amount combination, so
            // getDefaultEditText does not count this field as an amount.
            mProviderEditText = addField(getString(R.string.scan_forms_provider), null, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

            if (mDeclaration.getProviderName() != null) {
                mProviderEditText.setText(mDeclaration.getProviderName());
            }

            // Turns the provider background back to normal, or to the error look, on each change
            // depending on emptiness.
            mProviderEditText.addTextChangedListener(getBackgroundTextWatcher(mProviderEditText));
        }

        if (!isTypeTransport) {
            // TYPE_CLASS_NUMBER alone matches neither the date nor the amount type, so the total
            // is not tracked. It is created here, before the rows, so that row amount fields get
            // the recompute watcher.
            mTotalAmountPaidEditText = addField(getString(R.string.scan_forms_total_amount), null, InputType.TYPE_CLASS_NUMBER);
            mTotalAmountPaidEditText.setFocusable(false);
            mTotalAmountPaidEditText.setFocusableInTouchMode(false);
            mTotalAmountPaidEditText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mTotalAmountPaidEditText.setTextColor(getResources().getColor(R.color.pa_green_valid_color));
            // Gray placeholder shown until a non-zero sum is known; the later gray color replaces
            // the green one set just above.
            mTotalAmountPaidEditText.setText("_ _\u20ac");
            mTotalAmountPaidEditText.setTextColor(Color.GRAY);
            mTotalAmountPaidEditText.setPadding(0, 0, 0, 0);
            mTotalAmountPaidEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            mTotalAmountPaidEditText.setOnTouchListener(onTouchOutSideField);
            mTotalAmountPaidEditText.setId(R.id.form_total_amount);



            // Same negative top margin as the distance, toDP(48 / 3).
            LinearLayout.LayoutParams totalAmountParams = (LinearLayout.LayoutParams) mTotalAmountPaidEditText.getLayoutParams();
            int topMargin = AppUtils.toDP(getActivity(), FIELDS_HEIGHT / 3);
            totalAmountParams.setMargins(0, -topMargin, 0, topMargin);

            // Section title placed after the total; the total and its title are later moved below
            // the rows.
            addTextViewTitle(getString(R.string.scan_forms_prestation), mRootLinear);

            //adding dates & payments
            if (mDatesAndAmountLayout == null) {
                mDatesAndAmountLayout = new LinearLayout(getActivity());
                mDatesAndAmountLayout.setOrientation(LinearLayout.VERTICAL);
            }

            mDatesAndAmountLayout.removeAllViews();
            // The row container is appended after the section title and before the add button.
            mRootLinear.addView(mDatesAndAmountLayout);

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Inflated without attaching, so the layout params passed to addView below are the
            // ones applied.
            Button addButton = (Button) layoutInflater.inflate(R.layout.view_scan_action_button, mRootLinear, false);
            addButton.setId(R.id.form_add_amount_button);

            // Button is 44 dp high and full width, with a 24 dp bottom margin.
            int heightDPPx = AppUtils.toDP(getActivity(), 44);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightDPPx);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(0, 0, 0, AppUtils.toDP(getContext(), 24));

            addButton.setText(getString(R.string.scan_forms_add_prestation));
            mRootLinear.addView(addButton, layoutParams);
            addButton.setOnClickListener(onClickAddDateAndAmount);
            addButton.setFocusable(true);

            // Initial total taken from the saved PADates, because restoring text may run before
            // any watcher. Example: amounts 12.5, none and 7 give 19.5.
            double totalAmount = 0;
            //saved dates
            if (mDates != null && mDates.size() > 0) {
                // One row per saved PADate, in list order, so row i starts out matching mDates
                // index i.
                for (PADate savedDate : mDates) {
                    addDateAndAmount(savedDate);
                    if (savedDate.getAmount() != null) {
                        totalAmount += savedDate.getAmount();
                    }
                }
            } else {
                // With no saved dates the form still starts with one empty row, which isValid
                // needs to have something to check.
                addDateAndAmount();
            }

            //reorder the fields
            int indexOfTotalAmount = mRootLinear.indexOfChild(mTotalAmountPaidEditText);
            View totalAmountTextview = mRootLinear.getChildAt(indexOfTotalAmount - 1);
            mRootLinear.removeView(totalAmountTextview);
            mRootLinear.removeView(mTotalAmountPaidEditText);

            // A zero total keeps the gray placeholder set earlier.
            if (totalAmount != 0) {
                mTotalAmountPaidEditText.setText(String.format(AppConstants.EURO_DEVISE_FORMAT, AppConstants.DECIMAL_FORMAT.format(totalAmount)));
                mTotalAmountPaidEditText.setTextColor(getResources().getColor(R.color.pa_green_valid_color));
            }

            //moves the total and the next button to the end
            mRootLinear.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mRootLinear.addView(totalAmountTextview);
                        mRootLinear.addView(mTotalAmountPaidEditText);
                        mRootLinear.addView(nextStepButtonLayout);

                    } catch (Exception e) {

                    }

                }
            });
        } else {
            // For "Type 1" only the next button goes back, also deferred by a post so it lands
            // after the address and distance fields.
            mRootLinear.post(new Runnable() {
                @Override
                public void run() {
                    mRootLinear.addView(nextStepButtonLayout);

                }
            });
        }

        return true;
    }

    /**
     * Puts the title, when given, and the field in mRootLinear.
     */
    private EditText addField(String title, String hint, int type) {
        if (title != null) {
            addTextViewTitle(title, null);
        }
        return getDefaultEditText(hint, type, null);
    }

    /**
     * A null parent means mRootLinear for both the title and the field; otherwise both go into the
     * given parent.
     */
    private EditText addField(String title, String hint, int type, ViewGroup parent) {
        if (title != null) {
            addTextViewTitle(title, parent);
        }
        return getDefaultEditText(hint, type, parent);
    }

    /**
     * Its number and decimal flags are the exact amount type, so getDefaultEditText registers it
     * in mAmountEditTexts.
     */
    private EditText addTotalAmount() {
        return addField(getString(R.string.scan_forms_amount), "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, null);
    }

    private EditText addDateField() {
        return addDateField(null);
    }

    /**
     * Only the first date field gets a title. While mDateEditTexts is empty the title is set; once
     * it holds one field the title argument becomes null.
     */
    private EditText addDateField(ViewGroup parent) {
        return addField(mDateEditTexts != null && mDateEditTexts.size() > 0 ? null : getString(R.string.scan_forms_date),
                getString(R.string.scan_forms_date),
                InputType.TYPE_CLASS_DATETIME, parent);
    }

    private void addDateAndAmount() {
        addDateAndAmount(null);
    }

    /**
     * Builds one row with a date column and an amount column of equal weight, separated by 16 dp
     * on each inner side, plus a delete icon. getDefaultEditText adds the row's date and amount
     * fields to the tracking lists, so rows and list entries stay in the same order.
     * mDatesAndAmountLayout must already exist.
     */
    private void addDateAndAmount(PADate initialDate) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        int margin = AppUtils.toDP(getActivity(), 8);

        //date layout
        LinearLayout dateLinearLayout = new LinearLayout(getActivity());
        dateLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams dateLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateLayoutParams.weight = 1;
        dateLayoutParams.setMargins(0,0,margin * 2, 0);
        dateLinearLayout.setLayoutParams(dateLayoutParams);
        
        // The column is the parent here, so the field does not get the Integer 0 tag; the PADate
        // tag below is its only tag.
        EditText dateEditText = addField(null, getString(R.string.scan_forms_date), InputType.TYPE_CLASS_DATETIME, dateLinearLayout);

        if (initialDate != null && initialDate.getDate() != null) {
            dateEditText.setText(AppConstants.DEFAULT_DATE_FORMAT.format(initialDate.getDate()));
        }
        // A restored row edits its own PADate when its date is picked again.
        dateEditText.setTag(initialDate);

        // Sets the error background while the date is empty and the normal one once it has text.
        dateEditText.addTextChangedListener(getBackgroundTextWatcher(dateEditText));
        // The touch listener is not the only entry point: gaining focus opens the picker too.
        dateEditText.setOnFocusChangeListener(onDateFocusChangeListener);

        //amount layout
        LinearLayout amountLinearLayout = new LinearLayout(getActivity());
        amountLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams amountLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        amountLayoutParams.weight = 1;
        amountLayoutParams.setMargins(margin * 2, 0, 0, 0);
        amountLinearLayout.setLayoutParams(amountLayoutParams);

        // This exact type registers the field in mAmountEditTexts, gives it the next amountsTag
        // and, when the total view exists, adds the total watcher.
        EditText amountEditText = addField(null, getString(R.string.scan_forms_amount), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, amountLinearLayout);
        if (initialDate != null && initialDate.getAmount() != null) {
            amountEditText.setText(AppConstants.DECIMAL_FORMAT.format(initialDate.getAmount()));
        }
        amountEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        amountEditText.setOnEditorActionListener(onEditorActionDone);
        // Below Lollipop the Done key gets an explicit "Ok" label.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            amountEditText.setImeActionLabel("Ok", EditorInfo.IME_ACTION_DONE);
        }
        amountEditText.addTextChangedListener(getBackgroundTextWatcher(amountEditText));

        // Every amount field is given this same id.
        amountEditText.setId(R.id.form_amount_edittext);

        linearLayout.addView(dateLinearLayout);
        linearLayout.addView(amountLinearLayout);

        mDatesAndAmountLayout.addView(linearLayout);

        ImageView deleteImageView = new ImageView(getActivity());
        // mutate gives this icon its own drawable state, so the gray filter does not spread to
        // other users of the same resource.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_document_edit_delete).mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#6d6d6d"), PorterDuff.Mode.SRC_IN));
        deleteImageView.setImageDrawable(drawable);
        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.toDP(getActivity(), FIELDS_HEIGHT));

        deleteImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With two or more rows the tapped row is removed; with one row it is only
                // cleared. Example: 3 rows give removal, 1 row gives clearing.
                boolean shouldRemoveRow = mDatesAndAmountLayout.getChildCount() > 1;
                removeDateAndAmount(v, shouldRemoveRow);
            }
        });
        linearLayout.addView(deleteImageView, deleteParams);

    }

    /**
     * Works out the row's index from the icon's parent and uses that one index in both EditText
     * lists and in mDates. In both cases it deletes that row's PADate from the database, but it
     * drops the list entries only when the row is removed. It then logs the delete and recomputes
     * the total.
     */
    private void removeDateAndAmount(View view, boolean shouldRemoveRow) {
        //clears the row, or removes it when more than one row is left

        //retrieve position
        int position = mDatesAndAmountLayout.indexOfChild((View) view.getParent());
        
        if (!shouldRemoveRow) {
            try {
                // An index outside the lists, such as -1, throws IndexOutOfBoundsException and the
                // clearing is skipped.
                EditText amountEdit = mAmountEditTexts.get(position);
                amountEdit.setText("");

                EditText dateEdit = mDateEditTexts.get(position);
                dateEdit.setText("");
            } catch (IndexOutOfBoundsException e) {

            }
        }

        
        try {
            if (shouldRemoveRow) {
                mAmountEditTexts.remove(position);
                mDateEditTexts.remove(position);
            }
            
            // A row whose date was never picked can have no PADate at this index; the exception
            // then skips the database delete and the removal from mDates.
            PADate rowDate = mDates.get(position);
            Partenamut.daoSession.getPADateDao().delete(rowDate);

            if (shouldRemoveRow) {
                mDates.remove(position);
            }
        } catch (IndexOutOfBoundsException e) {

        }

        if (shouldRemoveRow) {
            // The view is removed after the list entries, so the remaining rows keep the same
            // indexes as the lists.
            mDatesAndAmountLayout.removeView((View) view.getParent());

        }

        TrackingHelper.sendEvent(getActivity(), ANALYTICS_SCREEN_NAME, new AnalyticsEvent("transaction", "clear", "delete"));
        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_DELETE, "delete", TealiumHelper.ATTR_DOCUMENT);
        sendAnalyticsEvent("delete");

        // Recomputed after clearing or removing, so the total covers only the amount fields that
        // are left.
        computeTotalAmount();


    }

    @NonNull
    private EditText getDefaultEditText(String hint, int type, ViewGroup parent) {
        EditText editText = new EditText(getActivity());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        editText.setTextColor(getResources().getColor(R.color.pa_text_dark));
        editText.setHint(hint);
        editText.setBackgroundResource(R.drawable.background_edittext_form);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.toDP(getActivity(), FIELDS_HEIGHT));
        int margin = AppUtils.toDP(getActivity(), 16);
        layoutParams.setMargins(0, 0, 0, margin);
        editText.setLayoutParams(layoutParams);
        editText.setPadding(margin / 2, 0, margin / 2, 0);

        if (parent == null) {
            parent = mRootLinear;
        }
        parent.addView(editText);


        editText.setInputType(type);

        // Date fields open the picker on touch and hide the cursor, since their text is set only
        // by the picker.
        if (type == InputType.TYPE_CLASS_DATETIME) {
            editText.setOnTouchListener(onTouchDateField);

            // Only the date field placed directly in the root gets the Integer tag; row date
            // fields receive a PADate or null tag from addDateAndAmount.
            if (parent == mRootLinear) {
                editText.setTag(datesTag);
            }

            mDateEditTexts.add(editText);

            editText.setCursorVisible(false);
        } else if (type == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
            // Tags are handed out in creation order: the first amount field gets 0, the next gets
            // 1.
            editText.setTag(amountsTag);
            mAmountEditTexts.add(editText);
            amountsTag++;
            editText.setOnFocusChangeListener(onFocusAmountChange);

            //If there are dates & amounts, this will compute the amount
            if (mTotalAmountPaidEditText != null) {
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Runs on each keystroke, so the total follows partial input; for example
                        // "1" then "12" shows 1 and then 12.
                        computeTotalAmount();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }
        return editText;
    }

    /**
     * Commas become dots so "10,5" parses as 10.5; for example "10,5" and "4" give 14.5. A field
     * that is no number yet, such as a lone ",", adds nothing. A sum of 0 shows the placeholder.
     * The sum is written to the declaration on every call, including 0.
     */
    private void computeTotalAmount() {
        //compute total

        double totalAmount = 0;
        // Sums every tracked amount field in list order, including cleared ones, which the length
        // check skips.
        for (int i = 0; i < mAmountEditTexts.size(); i++) {
            EditText amountEdit = mAmountEditTexts.get(i);
            if (amountEdit != null && amountEdit.length() > 0) {
                try {
                    totalAmount += Double.valueOf(amountEdit.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                }
            }
        }

        // Zero brings back the placeholder in dark text color, not the gray used when the form is
        // first built.
        if (totalAmount != 0) {
            mTotalAmountPaidEditText.setText(String.format(AppConstants.EURO_DEVISE_FORMAT, AppConstants.DECIMAL_FORMAT.format(totalAmount)));
            mTotalAmountPaidEditText.setTextColor(getResources().getColor(R.color.pa_green_valid_color));
        } else {
            mTotalAmountPaidEditText.setText("_ _\u20ac");
            mTotalAmountPaidEditText.setTextColor(getResources().getColor(R.color.pa_text_dark));
        }

        // Written even when the sum is zero, so clearing every amount sets the declaration amount
        // to 0.
        PADeclaration declaration = ScanByPhoneHelper.getInstance().getDeclaration();
        declaration.setAmount(totalAmount);
    }

    /**
     * Builds an address block with this fragment as its completion listener. Any title other than
     * the from-address string makes a destination block. It adds a titled street field and a
     * postcode row, calls ensureFields, and appends the block to mRootLinear.
     */
    public AddressLayout addAddressLayout(String title) {
        //specify type 0 for start address and 1 for destination address
        int type = title.equals(getString(R.string.scan_forms_from_address)) ? AddressLayout.TYPE_FROM : AddressLayout.TYPE_TO;
        int margin = AppUtils.toDP(getActivity(), 6);

        AddressLayout addressLayout = new AddressLayout(getActivity(), type, this);
        addressLayout.setOrientation(LinearLayout.VERTICAL);

        // Postal-address text type, so the field is tracked in neither list.
        EditText addressEditText = addField(title, getString(R.string.scan_forms_street), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, addressLayout);
        addressEditText.setId(R.id.form_address_street_edittext);

        LinearLayout.LayoutParams addressEditTextParams = (LinearLayout.LayoutParams) addressEditText.getLayoutParams();
        addressEditTextParams.setMargins(0, 0, 0, margin);

        LinearLayout postCodeCityLinear = new LinearLayout(getActivity());
        postCodeCityLinear.setOrientation(LinearLayout.HORIZONTAL);

        EditText postCodeEditText = addField(null, getString(R.string.scan_forms_post_code), InputType.TYPE_CLASS_TEXT, postCodeCityLinear);
        postCodeEditText.setId(R.id.form_address_postcode_edittext);

        LinearLayout.LayoutParams postCodeEditTextParams = (LinearLayout.LayoutParams) postCodeEditText.getLayoutParams();
        // Weight 2 sets the postcode's share of the row's width next to any sibling placed in the
        // row.
        postCodeEditTextParams.weight = 2;
        postCodeEditTextParams.setMargins(0, 0, 0, margin * 2);

        addressLayout.addView(postCodeCityLinear);
        addressLayout.ensureFields();

        // Only the destination postcode gets the Done handler, which closes the keyboard after the
        // last address field.
        if (type == AddressLayout.TYPE_TO) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                postCodeEditText.setImeActionLabel("Ok", EditorInfo.IME_ACTION_DONE);
            }

            postCodeEditText.setOnEditorActionListener(onEditorActionDone);
        }

        mRootLinear.addView(addressLayout);
        return addressLayout;
    }

    /**
     * Adds an 18 sp dark title with an 8 dp bottom margin to the parent, or to mRootLinear when
     * the parent is null.
     */
    private void addTextViewTitle(String title, ViewGroup parent) {
        TextView textView = new TextView(getActivity());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(getResources().getColor(R.color.pa_text_dark));
        textView.setText(title);

        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(0, 0, 0, AppUtils.toDP(getActivity(), 8));

        if (parent == null) {
            parent = mRootLinear;
        }
        parent.addView(textView, textViewParams);
    }


    /**
     * Opens a date picker for the given field. The PADate comes from the field's tag; without one,
     * a new PADate is made, linked to the declaration, inserted at once, set to now and appended
     * to mDates. On a pick, the PADate and the field text are updated, the range is checked, the
     * database row is updated and the field is tagged with the PADate, so the next pick edits the
     * same entry.
     */
    private void selectDate(final View dateView) {
        sendAnalyticsInputEvent("field_date");
        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_INPUT, "field_date", TealiumHelper.ATTR_DOCUMENT);

        AppUtils.hideKeyboard(getActivity());
        final Calendar cal = Calendar.getInstance();

        if (mDates == null) {
            mDates = new ArrayList<>();
        }

        //the single date field carries an Integer tag, not a PADate
        Object tag = dateView.getTag();
        mSelectedDate = tag instanceof PADate ? (PADate) tag : null;

        if (mSelectedDate == null) {
            //newly added date
            mSelectedDate = new PADate();
            mSelectedDate.setDeclarationId(ScanByPhoneHelper.getInstance().getDeclaration().getId());
            Partenamut.daoSession.getPADateDao().insert(mSelectedDate);

            mSelectedDate.setDate(new Date());
            mDates.add(mSelectedDate);
        }

        // A one-element array so the listener below can replace the value; a local captured by an
        // anonymous class must be effectively final.
        final Date[] date = {mSelectedDate != null && mSelectedDate.getDate() != null ? mSelectedDate.getDate() : new Date()};

        if (date[0] != null) {
            cal.setTime(date[0]);
        }

        AppUtils.usePreferredLanguage(getActivity());
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {


                // DatePicker and Calendar both count months from 0, so monthOfYear is passed on
                // unchanged.
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                date[0] = cal.getTime();

                if (mSelectedDate != null) {
                    mSelectedDate.setDate(cal.getTime());
                    ((EditText) dateView).setText(AppConstants.DEFAULT_DATE_FORMAT.format(date[0]));

                    // An out-of-range date only brings up the error dialog; it is still stored and
                    // written to the database below.
                    if (!checkDate((EditText) dateView)) {
                        displayErrorMessage();
                    }

                    Partenamut.daoSession.getPADateDao().update(mSelectedDate);
                    // From now on this field's tag is a PADate, so selectDate reuses it instead of
                    // inserting another.
                    dateView.setTag(mSelectedDate);
                    mSelectedDate = null;
                }
            }

        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        // Lower bound is two years before today, moved to the first millisecond of that day.
        Calendar minCal = Calendar.getInstance();
        minCal.setTime(new Date(System.currentTimeMillis()));
        minCal.add(Calendar.YEAR, -2);

        // getMinimum reads the field's lowest legal value, which does not depend on the calendar
        // instance used.
        minCal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
        minCal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
        minCal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
        minCal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));

        datePickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());

        Calendar maxCal = Calendar.getInstance();
        maxCal.setTime(new Date(System.currentTimeMillis()));

        maxCal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
        maxCal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
        maxCal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
        maxCal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));

        // Upper bound is the current instant, so future days cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        datePickerDialog.show();
    }

    @Override
    public int getContentLayout() {
        // Layout that holds the scroll view, the root form layout and the next button wrapper
        // looked up in onViewCreated.
        return R.layout.fragment_scan_by_phone_step4_fields;
    }

    /**
     * Empty; the selection is read directly from the spinner in isValid and nextStep.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns false; this form's own next button, wired in onViewCreated, calls nextStep.
     */
    @Override
    public boolean showNextButton() {
        return false;
    }

    @Override
    public void nextStep() {

        AppUtils.hideKeyboard(getActivity());

        if (isValid()) {

            if (isTypeTransport) {
                ScanByPhoneHelper scanHelper = ScanByPhoneHelper.getInstance();
                scanHelper.getDeclaration().setReason((String) mSpinner.getSelectedItem());
            }

            if (mDateField != null) {
                //singular date field
                try {
                    // A text that does not parse leaves the declaration date unchanged; only the
                    // stack trace is printed.
                    ScanByPhoneHelper.getInstance().getDeclaration().setDate(AppConstants.DEFAULT_DATE_FORMAT.parse(mDateField.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {

                //drop null PADates
                if (mDates != null) {
                    // Every null entry is collected, then all are removed in one call.
                    ArrayList<PADate> emptyPADates = new ArrayList<>();
                    for (int i = 0; i < mDates.size(); i++) {
                        PADate currentDate = mDates.get(i);
                        if (currentDate == null) {
                            emptyPADates.add(currentDate);
                        }
                    }

                    mDates.removeAll(emptyPADates);
                }

                // Row i is read from both EditText lists at the same index. Rows with an empty
                // field are left unchanged, and any parse or index exception is printed and
                // skipped so the other rows are still saved. Example: "10,5" is stored as 10.5.
                for (int i = 0; i < mDates.size(); i++) {
                    try {
                        if (mDates.get(i) != null) {

                            EditText dateEditText = mDateEditTexts.get(i);
                            EditText amountEditText = mAmountEditTexts.get(i);

                            if (dateEditText != null && amountEditText != null && dateEditText.length() != 0 && amountEditText.length() != 0) {

                                PADate currentDate = mDates.get(i);
                                currentDate.setDate(AppConstants.DEFAULT_DATE_FORMAT.parse(dateEditText.getText().toString()));
                                currentDate.setAmount(Double.valueOf(amountEditText.getText().toString().replace(",", ".")));
                                currentDate.setDeclarationId(ScanByPhoneHelper.getInstance().getDeclaration().getId());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Written once the rows' dates and amounts are in, in a single transaction.
                Partenamut.daoSession.getPADateDao().insertOrReplaceInTx(mDates);
            }

            if (mProviderEditText != null) {
                ScanByPhoneHelper.getInstance().getDeclaration().setProviderName(mProviderEditText.getText().toString());
            } else {

                // Types without a provider field clear the name, so an earlier "Type 3" entry is
                // not carried over.
                ScanByPhoneHelper.getInstance().getDeclaration().setProviderName(null);

            }
            // Only "Type 1" creates both address blocks; computeDistance(true) advances only after
            // the distance lookup.
            if (mFromAddressLayout != null && mDestinationAddressLayout != null) {
                computeDistance(true);
            } else {

                processNext();
            }
        } else {
            displayErrorMessage();
        }
    }

    /**
     * When both full addresses are non-empty, the distance is fetched asynchronously. On success,
     * a result containing "km" is stored in the declaration and shown in the field, and only then
     * does the flow advance when asked to. A null result, or one without "km", changes nothing and
     * does not advance. When either address is empty, the flow advances at once when asked to.
     */
    private void computeDistance(final boolean shouldProcessNext) {

        String fromAddress = mFromAddressLayout.getFullAddress();
        String toAddress = mDestinationAddressLayout.getFullAddress();

        if (fromAddress != null && fromAddress.length() > 0 && toAddress != null && toAddress.length() > 0) {
            ApiRetriever.getInstance().calculateDistanceBetweenAddresses(fromAddress, toAddress, new PAResponseCallback() {
                @Override
                public void onSuccess(String distance, int responseCode) {

                    if (distance != null) {

                        if (distance.contains("km")) {
                            ScanByPhoneHelper.getInstance().getDeclaration().setDistance(distance);
                            mDistanceEditText.setText(distance);

                            if (shouldProcessNext) {
                                processNext();
                            }
                        }
                    }
                }
            });
        } else {
            if (shouldProcessNext) {
                processNext();
            }
        }
    }

    /**
     * When the preference asks for it, the slideshow activity is started and the base next button
     * is turned off for 1000 ms before the base step runs; otherwise the base step runs at once.
     */
    private void processNext() {
        if (PASharedPrefs.getInstance(getActivity()).getShouldShowScanSlideShow()) {
            Intent intent = new Intent(getActivity(), SlidesShowActivity.class);
            startActivity(intent);

            mNextButton.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    mNextButton.setEnabled(true);
                    // The class-qualified super is needed inside the Runnable, where a plain super
                    // would refer to the anonymous class's own superclass.
                    ScanByPhoneFragmentStepForms.super.nextStep(false);
                }
            }, 1000);
        } else {
            super.nextStep();
        }
    }

    /**
     * Checks in this order and stops at the first failure, setting mErrorMessage and the error
     * backgrounds: reason ("Type 1"), provider, then every row for the other types or the single
     * date for "Type 1", and last the two addresses. The non-transport branch always returns
     * inside its block, so the address check is reached only for "Type 1".
     */
    private boolean isValid() {


        boolean isValid = true;

        if (isTypeTransport) {
            //reason checking
            boolean itemSelected = false;

            // A position equal to the adapter count is the no-choice state set up in
            // onViewCreated.
            if (mSpinner.getSelectedItemPosition() != mSpinner.getAdapter().getCount()) {
                itemSelected = true;
            }
            ((LinearLayout) mSpinner.getParent()).setBackgroundResource(itemSelected ? R.drawable.background_edittext_form : R.drawable.background_edittext_form_error);

            if (!itemSelected) {
                //scroll up to the reason
                mScrollView.smoothScrollTo((int) mSpinner.getX(), 0);

                mErrorMessage = getString(R.string.scan_forms_error_select_reason);
                return false;
            }
        }
        ScanByPhoneHelper scanHelper = ScanByPhoneHelper.getInstance();
        PADocumentType documentType = scanHelper.getDocumentType();

        if (mProviderEditText != null) {
            boolean providerValid = isValid && mProviderEditText.length() > 0;
            mProviderEditText.setBackgroundResource(providerValid ? R.drawable.background_edittext_form : R.drawable.background_edittext_form_error);

            if (!providerValid) {
                mErrorMessage = getString(R.string.scan_forms_error_enter_provider);
                return false;
            }
        }
        if (!isTypeTransport) {

            //Checking dates and amounts.
            if (mDateEditTexts.size() > 0 && mAmountEditTexts.size() > 0) {


                for (int i = 0; i < mDateEditTexts.size(); i++) {

                    EditText dateEditText = mDateEditTexts.get(i);
                    EditText amountEditText = mAmountEditTexts.get(i);


                    if (dateEditText != null && amountEditText != null) {

                        // Both backgrounds are updated before any return, so two empty fields turn
                        // red together.
                        checkAndchangeEditTextBackground(dateEditText);
                        checkAndchangeEditTextBackground(amountEditText);

                        // The message reflects what is missing: both fields, only the date, only
                        // the amount, or, through checkDate, a date out of range.
                        if (dateEditText.length() == 0 && amountEditText.length() == 0) {
                            mErrorMessage = getString(R.string.scan_forms_error_enter_date_and_amount);
                            return false;
                        }

                        if (dateEditText.length() == 0) {
                            mErrorMessage = getString(R.string.scan_forms_error_select_date);
                            return false;
                        }

                        if (amountEditText.length() == 0) {
                            mErrorMessage = getString(R.string.scan_forms_error_enter_amount);
                            return false;
                        }

                        if (!checkDate(dateEditText)) {
                            return false;
                        }
                    }

                }

                return true;

            } else {
                mErrorMessage = getString(R.string.scan_forms_error_enter_date_and_amount);
                return false;
            }

        } else if (mDateField != null) {
            //this is just a single date

            isValid = isValid && mDateField.length() > 0;
            mDateField.setBackgroundResource(isValid ? R.drawable.background_edittext_form : R.drawable.background_edittext_form_error);

            if (!isValid) {
                mScrollView.smoothScrollTo((int) mDateField.getX(), 0);
                mErrorMessage = getString(R.string.scan_forms_error_select_date);
                return false;
            }
        }

        if (mFromAddressLayout != null && mDestinationAddressLayout != null) {
            // Both blocks are checked first, so the message can say whether one address or both
            // are missing.
            boolean startAddressValid = mFromAddressLayout.isAddressValid(true);
            boolean destinationAddressValid = mDestinationAddressLayout.isAddressValid(true);

            if (!startAddressValid && !destinationAddressValid) {
                mErrorMessage = getString(R.string.scan_forms_error_enter_addresses);
                return false;

            } else if (!startAddressValid) {
                mErrorMessage = getString(R.string.scan_forms_error_enter_start_address);
                return false;

            } else if (!destinationAddressValid) {
                mErrorMessage = getString(R.string.scan_forms_error_enter_destination_address);
                return false;

            }
        }


        return true;


    }

    /**
     * Checks that a non-empty date lies between the end of today and that same end-of-day moment
     * two years earlier, setting the error background and message when it does not. An empty field
     * only gets the error background and returns true; callers report emptiness through their own
     * length checks. Unparsable text returns false without changing the message.
     */
    private boolean checkDate(EditText dateEditText) {
        if (checkAndchangeEditTextBackground(dateEditText)) {

            try {
                Date date = AppConstants.DEFAULT_DATE_FORMAT.parse(dateEditText.getText().toString());

                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTime(new Date(System.currentTimeMillis()));

                // Moves today to 23:59:59.999, so any time on the current day still counts as not
                // in the future.
                currentCalendar.set(Calendar.HOUR_OF_DAY, currentCalendar.getMaximum(Calendar.HOUR_OF_DAY));
                currentCalendar.set(Calendar.MINUTE, currentCalendar.getMaximum(Calendar.MINUTE));
                currentCalendar.set(Calendar.SECOND, currentCalendar.getMaximum(Calendar.SECOND));
                currentCalendar.set(Calendar.MILLISECOND, currentCalendar.getMaximum(Calendar.MILLISECOND));

                if (date.after(currentCalendar.getTime())) {
                    //do not allow dates after now
                    dateEditText.setBackgroundResource(R.drawable.background_edittext_form_error);
                    mErrorMessage = getString(R.string.scan_forms_error_date_future);
                    return false;

                } else {
                    // The same end-of-day moment two years back; a parsed date before it is too
                    // old.
                    currentCalendar.add(Calendar.YEAR, -2);
                    if (date.before(currentCalendar.getTime())) {
                        //selected date is too old (before 2 years)
                        dateEditText.setBackgroundResource(R.drawable.background_edittext_form_error);
                        mErrorMessage = getString(R.string.scan_forms_error_date_too_small);
                        return false;
                    }

                }

            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Non-empty counts as valid. The background is set to the normal or the error look, and the
     * result is returned so callers can branch on it.
     */
    private boolean checkAndchangeEditTextBackground(EditText editText) {
        boolean valid = editText.length() > 0;
        editText.setBackgroundResource(valid ?
                R.drawable.background_edittext_form : R.drawable.background_edittext_form_error);
        return valid;
    }

    private void changeEditTextBackground(EditText editText, boolean isValid) {
        editText.setBackgroundResource(isValid ? R.drawable.background_edittext_form : R.drawable.background_edittext_form_error);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (menuVisible) {
            addAllFields();

            TealiumHelper.trackScreen("GOK - SBP - 3.1 - Enter document data", "gok-sbp-31-enter_document_data", TealiumHelper.ENV_WEBFORM, TealiumHelper.CAT_DOCUMENT);

        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mFocusedEditText = (EditText) v;
        }
    }

    public void onBackPressed() {
        // Drops focus from the recorded field only while it still has focus.
        if (mFocusedEditText != null && mFocusedEditText.hasFocus()) {
            mFocusedEditText.clearFocus();
        }
    }

    @Override
    public void onAddressCompleted(AddressLayout addressLayout) {
        if (mFromAddressLayout.isAddressValid(false) && mDestinationAddressLayout.isAddressValid(false)) {
            Log.i("AddressLayout", "Need to compute address");
            computeDistance(false);
        }
    }

    /**
     * Rechecks emptiness on every change, so the error background goes away as soon as text is
     * typed.
     */
    public TextWatcher getBackgroundTextWatcher(final EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkAndchangeEditTextBackground(editText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    private void displayErrorMessage() {
        // Shows the last message stored in mErrorMessage in the error dialog.
        PAScanByPhoneDialog.defaultDialog(getActivity(), PAScanByPhoneDialog.TYPE_ERROR, getString(R.string.scan_dialog_forms_error_title), mErrorMessage).show();
    }

    private void sendAnalyticsInputEvent(String label) {
        // Sends the label as a "transaction" input event through TrackingHelper and again through
        // the base class's sendAnalyticsEvent.
        TrackingHelper.sendEvent(getActivity(), ANALYTICS_SCREEN_NAME, new AnalyticsEvent("transaction", "input", label));
        sendAnalyticsEvent(label);
    }
}
