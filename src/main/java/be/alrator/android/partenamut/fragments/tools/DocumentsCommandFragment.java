/*
 * Runs the travel-document order screen: the user picks a destination in a spinner, a start and
 * end date through date-picker dialogs, and members in a MemberSelectView, which also holds the
 * order button. Each chosen date and the chosen destination are passed on to the member view as
 * soon as they are set. A press on the order button runs isValid, then sends one "europeanCard"
 * request per selected dossier into one shared completion list. When that list holds as many
 * entries as there are dossiers, a DocumentResultEvent is posted and the progress dialog closed.
 * DossiersCompletionEvent is received only between onStart and onStop, and it resets the member
 * view.
 */
package be.alrator.android.partenamut.fragments.tools;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.AppConstants;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.adapters.DestinationsSpinnerAdapter;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.events.DocumentCompletion;
import be.alrator.android.partenamut.events.DocumentResultEvent;
import be.alrator.android.partenamut.events.DossiersCompletionEvent;
import be.alrator.android.partenamut.fragments.PAFragment;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.network.ResponseCallback;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;
import be.alrator.android.partenamut.views.CustomSpinner;
import be.alrator.android.partenamut.views.MemberSelectView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class DocumentsCommandFragment extends PAFragment {

    /**
     * Evaluated when the screen is made, so the earliest allowed start follows the current day.
     */
    private final long MIN_DATE_TIME = new DateTime(System.currentTimeMillis()).plusDays(14).getMillis();
    /**
     * Static, so it is shared by every instance and outlives any one of them; it starts one year
     * after class load and is overwritten with start date plus one year each time a start date is
     * confirmed.
     */
    private static long MAX_DATE_TIME = new DateTime(System.currentTimeMillis()).plusYears(1).getMillis();

    private DestinationsSpinnerAdapter mDestinationsSpinnerAdapter;
    private CustomSpinner mDestinationSpinner;
    private EditText mStartDateEditText;
    private EditText mEndDateEditText;

    private MemberSelectView memberView;

    /**
     * Defaults of today plus 14 and plus 30 days; they only seed the picker's initial day while no
     * date has been picked.
     */
    private Date mStartDate = new DateTime(System.currentTimeMillis()).plusDays(14).toDate();
    private Date mEndDate   = new DateTime(System.currentTimeMillis()).plusDays(30).toDate();

    private MaterialDialog mErrorDialog;
    private MaterialDialog mProgressDialog;


    public static DocumentsCommandFragment newInstance() {
        DocumentsCommandFragment fragment = new DocumentsCommandFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mScreenName = TrackingHelper.SCREEN_NAME_DESTINATION_SELECTION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_documents_command, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        memberView = (MemberSelectView) view.findViewById(R.id.member_select_view);
        memberView.setScreenName(TrackingHelper.SCREEN_NAME_TRAVEL_DOCUMENTS);

        mDestinationSpinner = (CustomSpinner) view.findViewById(R.id.travel_spinner_destination);
        mDestinationsSpinnerAdapter = new DestinationsSpinnerAdapter(view.getContext());
        mDestinationSpinner.setOnItemSelectedListener(onCountrySelectedListener);
        mDestinationSpinner.setAdapter(mDestinationsSpinnerAdapter);
        // With one destination it is selected outright; otherwise position getCount(), one past
        // the last item, is selected, and isValid reads that position as no destination chosen.
        if (mDestinationsSpinnerAdapter.getCount() == 1) {
            mDestinationSpinner.setSelection(0);
        } else {
            mDestinationSpinner.setSelection(mDestinationsSpinnerAdapter.getCount());
            mDestinationSpinner.scrollTo(0, 0);
        }

        mStartDateEditText = (EditText) view.findViewById(R.id.travel_start_edittext);
        mEndDateEditText   = (EditText) view.findViewById(R.id.travel_end_edittext);
        mStartDateEditText.setOnTouchListener(onTouchDateField);
        mEndDateEditText.setOnTouchListener(onTouchDateField);
        mDestinationSpinner.setOnTouchListener(onTouchDestinationSpinner);

        memberView.setOnCommandClickListener(onCommandClickListener);

        setupDateInfosTextViews(view);
    }

    /**
     * Acts only on the release of a touch: it opens the picker and returns true, so the EditText's
     * own touch handling never sees that release; other actions return false and pass through.
     */
    private View.OnTouchListener onTouchDateField = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
                selectDate(v);
                return true;
            }
            return false;
        }
    };

    /**
     * Only when IS_PARTENA is set does the start-date info text get shown, built with a clickable
     * link.
     */
    private void setupDateInfosTextViews(View fragmentView) {
        if (Partenamut.IS_PARTENA) {
            TextView startDateTextView = (TextView) fragmentView.findViewById(R.id.start_date_infos_textview);
            TextView endDateTextView = (TextView) fragmentView.findViewById(R.id.end_date_infos_textview);

            SpannableString startDateSpannable = getStartDateSpannable();

            startDateTextView.setMovementMethod(LinkMovementMethod.getInstance());
            startDateTextView.setText(startDateSpannable, TextView.BufferType.SPANNABLE);
            startDateTextView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Stores the position in the adapter and hands the matching item to the member view, so the
     * member view always works with the latest destination.
     */
    private AdapterView.OnItemSelectedListener onCountrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mDestinationsSpinnerAdapter.setSelectedItem(position);
            memberView.setSelectedCountry(mDestinationsSpinnerAdapter.getItem(position));

            TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_SELECT, "destinations_list", TealiumHelper.ATTR_DOCUMENT);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Seeds the picker from mStartDate or mEndDate depending on which field was touched; the end
     * picker will not open while the start field is still empty.
     */
    private void selectDate(final View view) {

        final Calendar cal = Calendar.getInstance();
        String metricName = "Unknown";
        String analyticsText = "";
        if (view.getId() == R.id.travel_start_edittext) {
            metricName = "travel_start_date";
            analyticsText = "enter_start_date";
            cal.setTime(mStartDate);
        } else {
            if (mStartDateEditText.length() == 0) {
                return;
            }
            metricName = "travel_end_date";
            analyticsText = "enter_end_date";
            cal.setTime(mEndDate);
        }

        // Calendar months are zero-based, as the picker expects, so the values pass through
        // unchanged in both directions.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            // Called when the user confirms a date.
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                cal.set(Calendar.YEAR, selectedYear);
                cal.set(Calendar.MONTH, selectedMonth);
                cal.set(Calendar.DAY_OF_MONTH, selectedDay);

                // Confirming a start date also sets MAX_DATE_TIME to one year later and overwrites
                // the end date: the same calendar is advanced one year when IS_PARTENA is set,
                // otherwise one month. For example, a start on the 10th gives an end on the 10th
                // of the next month. mStartDate was read before the advance, so it keeps the
                // picked day.
                if (view.getId() == R.id.travel_start_edittext) {
                    mStartDate = cal.getTime();
                    mStartDateEditText.setText(AppConstants.DEFAULT_DATE_FORMAT.format(mStartDate));
                    mStartDateEditText.setError(null);
                    MAX_DATE_TIME = new DateTime(mStartDate).plusYears(1).getMillis();
                    if (Partenamut.IS_PARTENA) {
                        cal.add(Calendar.YEAR, 1);
                    } else {
                        cal.add(Calendar.MONTH, 1);
                    }
                    mEndDate = cal.getTime();
                    mEndDateEditText.setText(AppConstants.DEFAULT_DATE_FORMAT.format(mEndDate));
                    mEndDateEditText.setError(null);
                }
                else {
                    mEndDate = cal.getTime();
                    mEndDateEditText.setText(AppConstants.DEFAULT_DATE_FORMAT.format(mEndDate));
                    mEndDateEditText.setError(null);
                }
                // Both dates are pushed after every confirmation, because a start pick changes the
                // end date too.
                memberView.setTravelStartDate(mStartDate);
                memberView.setTravelEndDate(mEndDate);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        // Date limits are only set from HONEYCOMB on. The start picker may not go earlier than 14
        // days after this screen was made. For the end picker, the second setMinDate replaces the
        // first: the range runs from MAX_DATE_TIME minus one year to MAX_DATE_TIME. After a start
        // pick, that is exactly the start date up to one year later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePickerDialog.getDatePicker().setMinDate(MIN_DATE_TIME);

            if (view.getId() == R.id.travel_end_edittext) {
                datePickerDialog.getDatePicker().setMaxDate(MAX_DATE_TIME);
                datePickerDialog.getDatePicker().setMinDate(new DateTime(MAX_DATE_TIME).minusYears(1).getMillis());
            }
        }
        datePickerDialog.show();

        // These tracking calls fire each time a picker is opened, whether or not a date is then
        // confirmed.
        TrackingHelper.sendEvent(getActivity(), TrackingHelper.SCREEN_NAME_DESTINATION_SELECTION,
          new AnalyticsEvent("Account", "input", metricName));
        sendAnalyticsEvent(analyticsText);

        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_INPUT, analyticsText, TealiumHelper.ATTR_DOCUMENT);

    }

    /**
     * Tracks the spinner on release but returns false, so the spinner still handles the touch and
     * opens its list.
     */
    private View.OnTouchListener onTouchDestinationSpinner = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();

                TrackingHelper.sendEvent(getActivity(), TrackingHelper.SCREEN_NAME_DESTINATION_SELECTION, new AnalyticsEvent("transaction", "input", "travel_destination"));
                sendAnalyticsEvent("destinations_list");

            }
            return false;
        }
    };

    /**
     * The result is true only if errorMsg stays null. A missing destination shows a dialog and the
     * date and member checks are skipped. When IS_PARTENAMUT is set, the first failing check shows
     * its dialog and returns at once. Otherwise every empty date field gets an empty error mark
     * and errorMsg becomes "", so all checks run and false is returned with no dialog. For
     * example, with both dates empty the two fields are marked and the result is false.
     */
    private boolean isValid() {

        String errorMsg = null;

        Log.i("Destination", ""+mDestinationSpinner.getSelectedItemPosition());
        Log.i("Adapter count", ""+mDestinationsSpinnerAdapter.getCount());

        // getCount() is the "nothing chosen" position set in onViewCreated.
        if (mDestinationSpinner.getSelectedItemPosition() == mDestinationsSpinnerAdapter.getCount()) {
            errorMsg = getString(R.string.documents_error_no_destination);
            MaterialDialog md = new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.dialog_error_title))
                    .content(errorMsg)
                    .positiveText(android.R.string.ok)
                    .build();
            md.show();
        } else {
            if (mStartDateEditText.length() == 0) {
                // An empty string puts the field in its error state without showing any message
                // text.
                mStartDateEditText.setError("");
                if (Partenamut.IS_PARTENAMUT) {
                    errorMsg = getString(R.string.documents_error_start_date);
                    MaterialDialog md = new MaterialDialog.Builder(getActivity())
                            .title(getString(R.string.dialog_error_title))
                            .content(errorMsg)
                            .positiveText(android.R.string.ok)
                            .build();
                    md.show();
                    return false;
                }
                errorMsg = "";
            }
            if (mEndDateEditText.length() == 0) {
                mEndDateEditText.setError("");
                if (Partenamut.IS_PARTENAMUT) {
                    errorMsg = getString(R.string.documents_error_end_date);
                    MaterialDialog md = new MaterialDialog.Builder(getActivity())
                            .title(getString(R.string.dialog_error_title))
                            .content(errorMsg)
                            .positiveText(android.R.string.ok)
                            .build();
                    md.show();
                    return false;
                }
                errorMsg = "";
            }

            if (!memberView.isValid()) {
                if (Partenamut.IS_PARTENAMUT) {
                    errorMsg = getString(R.string.documents_error_select_member);
                    MaterialDialog md = new MaterialDialog.Builder(getActivity())
                            .title(getString(R.string.dialog_error_title))
                            .content(errorMsg)
                            .positiveText(android.R.string.ok)
                            .build();
                    md.show();
                    return false;
                }
                errorMsg = "";
            }
        }

        return errorMsg == null;
    }

    /**
     * Tracking is sent for every valid press, before it is known whether any dossier is selected.
     * The member view is disabled before that check as well.
     */
    private View.OnClickListener onCommandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isValid()) {
                TrackingHelper.sendEvent(getActivity(), TrackingHelper.SCREEN_NAME_DESTINATION_SELECTION, new AnalyticsEvent("transaction", "order", "button_order"));
                sendAnalyticsEvent("travel_document_order");

                TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_ORDER, "travel_document", TealiumHelper.ATTR_DOCUMENT);

                final ArrayList<Dossier> dossiers = memberView.getSelectedDossiers();
                memberView.setEnabled(false);
                if (dossiers != null && dossiers.size() > 0) {
                    // Built once and reused for later orders; it cannot be cancelled, so it stays
                    // up until the batch completes.
                    if (mProgressDialog == null) {
                        mProgressDialog = new MaterialDialog.Builder(getActivity())
                                .progress(true,0)
                                .content(R.string.dialog_sending_request)
                                .widgetColorRes(R.color.blue_light)
                                .cancelable(false)
                                .build();
                    }
                    mProgressDialog.show();

                    // One list is shared by every request of this press. Each callback compares
                    // its size with the dossier count. For example, with three dossiers, only the
                    // callback that sees three entries posts the result and closes the dialog.
                    final List<DocumentCompletion> completions = new ArrayList<>();
                    for (Dossier dossier : dossiers) {

                        ApiRetriever.getInstance().requestDocuments( completions,
                                                                     dossier,
                                                                     "europeanCard",
                                                                     new ResponseCallback() {
                            @Override
                            public void onAnyResponse() {
                                super.onAnyResponse();

                                if (completions.size() == dossiers.size()) {
                                    EventBus.getDefault().post(new DocumentResultEvent(completions));
                                    // Any exception from dismissing is caught and ignored.
                                    try {
                                        mProgressDialog.dismiss();
                                    } catch (Exception e) { }
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so onEvent is only delivered while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(DossiersCompletionEvent event) {
        if (memberView != null) {
            memberView.reset();
        }
    }

    /**
     * The string resource marks the link with two "-c-" markers. Both markers are removed, and the
     * span is placed from the first marker's index to the second's minus 3, the length the first
     * marker took. For example, "ab-c-xy-c-z" finds markers at 2 and 7, becomes "abxyz", and links
     * the range 2 to 4, that is "xy".
     */
    private SpannableString getStartDateSpannable() {
        String text = getString(R.string.travel_start_infos_text);

        int indexOfLink = text.indexOf("-c-");
        int indexOfLinkEnd = text.indexOf("-c-", indexOfLink + 3);

        SpannableString spannableContent = new SpannableString(text.replaceAll("-c-", ""));
        // A tap casts the host activity to AbstractActivity and opens the contact screen; the link
        // is drawn in orange with fake bold.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((AbstractActivity) getActivity()).goToContact();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.pa_orange));
                ds.setFakeBoldText(true);
            }
        };

        spannableContent.setSpan(clickableSpan, indexOfLink, indexOfLinkEnd - 3, 0);
        return spannableContent;
    }

}
