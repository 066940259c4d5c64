/*
 * Shows the outcome of an order of stickers or travel documents, with the type taken from the
 * fragment arguments set by newInstance. The fragment registers for sticky events in onStart,
 * after onViewCreated has bound its text views. A DocumentResultEvent then splits its completions
 * into successes and failures, and each non-empty group becomes a styled message listing the
 * dossier names. An empty result closes the hosting activity instead.
 */
package be.alrator.android.partenamut.fragments.tools;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.events.DocumentCompletion;
import be.alrator.android.partenamut.events.DocumentResultEvent;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.PASharedPrefs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VignetteResultFragment extends Fragment {

	/**
	 * Values for the "type" argument; they choose the string templates and whether the extra size
	 * spans and the download-app button apply.
	 */
	public static final int TYPE_STICKERS = 0;
	public static final int TYPE_DOCUMENTS = 1;

	private TextView mSuccessMessageTextView;
	private TextView mFailureMessageTextView;

	private TextView mSuccessTitleTextView;
	private TextView mFailureTitleTextView;

	/**
	 * Stays TYPE_STICKERS when no arguments were set.
	 */
	private int mType = TYPE_STICKERS;

	public static VignetteResultFragment newInstance(int type) {

		VignetteResultFragment f = new VignetteResultFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		f.setArguments(bundle);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// getInt returns 0 for a missing key, which is also TYPE_STICKERS.
			mType = bundle.getInt("type");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_vignette_result, container,
				false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mSuccessMessageTextView = (TextView) view
				.findViewById(R.id.sticker_result_success_textview);
		mFailureMessageTextView = (TextView) view
				.findViewById(R.id.sticker_result_failure_textview);

		mSuccessTitleTextView = (TextView) view
				.findViewById(R.id.sticker_result_success_title);
		mFailureTitleTextView = (TextView) view
				.findViewById(R.id.sticker_result_failure_title);

		// The download-app message and button stay visible only when IS_PARTENAMUT is false and
		// the type is documents; in every other case both are hidden.
		if (!Partenamut.IS_PARTENAMUT && mType != TYPE_STICKERS) {

			view.findViewById(R.id.documents_download_app_button)
					.setOnClickListener(onClickDownloadAppCEAM);
		} else {
			view.findViewById(R.id.documents_download_app_message_textview)
					.setVisibility(View.GONE);
			view.findViewById(R.id.documents_download_app_button)
					.setVisibility(View.GONE);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// The sticky registration delivers the last posted DocumentResultEvent right away, so a
		// result posted before this fragment started is still shown. Because it happens here, the
		// view fields are already bound when onEvent runs.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onStop() {
		// Pairs with the registration in onStart, so no events reach the fragment while it is
		// stopped.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	public void onEvent(DocumentResultEvent event) {

		if (event.completions == null || event.completions.size() == 0) {

			// A null or empty completion list has nothing to show, so the screen is closed.
			getActivity().finish();
			return;

		}
		// Both sections are hidden first, so a repeated delivery does not leave a section visible
		// from an earlier event.
		mSuccessMessageTextView.setVisibility(View.GONE);
		mSuccessTitleTextView.setVisibility(View.GONE);

		mFailureMessageTextView.setVisibility(View.GONE);
		mFailureTitleTextView.setVisibility(View.GONE);

		List<DocumentCompletion> success = new ArrayList<>();
		List<DocumentCompletion> failure = new ArrayList<>();

		for (DocumentCompletion completion : event.completions) {
			if (completion.isSuccessful()) {
				success.add(completion);
			} else {
				failure.add(completion);
			}
		}

		if (success.size() > 0) {
			mSuccessMessageTextView.setVisibility(View.VISIBLE);
			String message = getString((mType == TYPE_STICKERS) ? R.string.stickers_ordered_for
					: R.string.travel_documents_ordered_for);
			// The template must contain %s, because every span offset below is counted from this
			// index.
			int splitIndex = message.indexOf("%s");

			StringBuilder namesBuilder = new StringBuilder();
			int i = 1;
			for (DocumentCompletion s : success) {
				// Each name gets a bullet and is upper-cased with a fixed locale, so the result
				// does not depend on the device language.
				namesBuilder.append("\u2022 "
						+ s.getDossier().getFullName()
								.toUpperCase(Locale.ENGLISH));

				// A newline goes between names but not after the last one, so two names give "•
				// A\n• B".
				if (i++ < success.size()) {
					namesBuilder.append("\n");
				}

			}

			int green = getResources().getColor(R.color.pa_green_valid_color);
			SpannableString text = new SpannableString(
					String.format(message, "\n" + namesBuilder.toString()));

			// The text before the placeholder is unchanged by format, so 0..splitIndex covers
			// exactly the template's heading.
			text.setSpan(new ForegroundColorSpan(green), 0, splitIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new StyleSpan(Typeface.BOLD), 0, splitIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The character at splitIndex is the "\n" put in front of the names, and it is drawn
			// smaller.
			text.setSpan(new RelativeSizeSpan(0.6f), splitIndex, splitIndex + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (mType == TYPE_STICKERS) {

				// position right after the inserted list of names
				int start = splitIndex + namesBuilder.length() + 1;
				// start is the first character after the inserted newline and names; with
				// splitIndex 12 and names of length 4, the inserted text covers 12..16 and start
				// is 17. The template needs at least two characters after %s for these offsets.
				text.setSpan(new RelativeSizeSpan(0.6f), start, start + 2,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				text.setSpan(new RelativeSizeSpan(0.9f), start + 2,
						text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			mSuccessMessageTextView.setText(text);

		}

		if (failure.size() > 0) {
			mFailureMessageTextView.setVisibility(View.VISIBLE);
			String message = getString((mType == TYPE_STICKERS) ? R.string.error_stickers_code_4
					: R.string.error_documents_code_1);
			int splitIndex = message.indexOf("%s");

			StringBuilder namesBuilder = new StringBuilder();
			int i = 1;
			for (DocumentCompletion s : failure) {
				namesBuilder.append("\u2022 "
						+ s.getDossier().getFullName()
								.toUpperCase(Locale.ENGLISH));

				if (i++ < failure.size()) {
					namesBuilder.append("\n");
				}

			}

			SpannableString text = new SpannableString(String.format(message,
					"\n" + namesBuilder.toString()));
			// Same layout as the success message, in red, without the trailing size spans.
			int red = getResources().getColor(R.color.pa_dashboard_red);

			text.setSpan(new ForegroundColorSpan(red), 0, splitIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new StyleSpan(Typeface.BOLD), 0, splitIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new RelativeSizeSpan(0.6f), splitIndex, splitIndex + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			mFailureMessageTextView.setText(text);

		}

	}

	private OnClickListener onClickDownloadAppCEAM = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the web page with the user's preferred language appended as the langId query
			// value.
			AppUtils.showWeb(getActivity(),
					"http://ec.europa.eu/social/main.jsp?catId=509&langId="
							+ PASharedPrefs.getInstance().getPreferredLanguage());

		}
	};

}
