/*
 * Shows a list of refunds with one extra header row on top: adapter position 0 is a centred title
 * and subtitle, and each later position p shows list entry p - 1. getItemCount, getItem and
 * getItemViewType all apply this one-row shift, so onBindViewHolder can pass adapter positions
 * straight through. Each refund row shows a day number, a shortened upper-case month, the refunder
 * and recipient, and the amount. A row whose entry has no date borrows the nearest earlier dated
 * entry's date and draws it with the Invisible styles.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.RefundsList;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.SpanUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RefundsRecyclerAdapter extends BaseRecyclerAdapter<RefundsList, RecyclerView.ViewHolder> {

	/**
	 * View type of the header row; getItemViewType returns it only for position 0.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = TYPE_HEADER + 1;
	
	private static final SimpleDateFormat DAY_NUMBER_FORMAT = new SimpleDateFormat("dd");
	/**
	 * The preferred language is read once, when the adapter is built, so later language changes do
	 * not reach this format.
	 */
	private SimpleDateFormat MONTH_NAME_FORMAT = new SimpleDateFormat("MMMM", new Locale(PASharedPrefs.getInstance().getPreferredLanguage()));
	private SimpleDateFormat MONTH_NAME_FORMAT_ENGLISH;

	private String mPreferredLanguage;

	public RefundsRecyclerAdapter(Context context, ArrayList<RefundsList> items, OnRecyclerItemClickListener<RefundsList, RecyclerView.ViewHolder> listener) {
		super(context, items, listener);
		// Read once here; the month length and the French dot rule in displayRefundsList both
		// depend on it.
		mPreferredLanguage = PASharedPrefs.getInstance().getPreferredLanguage();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		if (viewType == TYPE_HEADER) {
			TextView textView = new TextView(viewGroup.getContext());
			textView.setTextColor(mApplicationContext.getResources().getColor(R.color.pa_text_dark));
			textView.setGravity(Gravity.CENTER);
			int padding = mApplicationContext.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
			textView.setPadding(padding, padding, padding, padding);
			// The header has no layout file, so it is a bare TextView sized to the parent's width
			// at creation time.
			textView.setWidth(viewGroup.getWidth());
			return new RefundsHeaderViewHolder(textView);
		} else {
			return new RefundsViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_refund_group, viewGroup, false));
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Position 0 is the header, whose text is set once in its view holder, so it gets no
		// binding or click listener. Comparing against TYPE_HEADER works only because the header's
		// type value and its position are both 0.
		if (position != TYPE_HEADER) {
			addClickListenerToPosition(viewHolder, position);
			RefundsViewHolder holder = (RefundsViewHolder) viewHolder;
			holder.displayRefundsList(position, getItem(position));
		}

		// Backgrounds alternate by adapter position: odd positions are blue and even ones white,
		// so the header at 0 is white and the first refund is blue.
		if(position%2!=0){
			viewHolder.itemView.setBackgroundColor(mApplicationContext.getResources().getColor(R.color.listitem_background_colored_blue));
		}else{
			viewHolder.itemView.setBackgroundColor(Color.WHITE);
		}
	}
	
	@Override
	public RefundsList getItem(int position) {
		// Undoes the header offset: adapter position 1 reads list entry 0.
		return super.getItem(position - 1);
	}

	@Override
	public int getItemCount() {
		return super.getItemCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER : TYPE_ITEM;
	}

	class RefundsHeaderViewHolder extends RecyclerView.ViewHolder {

		private TextView textView;

		public RefundsHeaderViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView;
			
			//set text
			SpanUtil.setSpans(textView
					, new SpanUtil(mApplicationContext, mApplicationContext.getString(R.string.my_file_infos_header), true, R.style.SpanStyleRefundsGroupedHeaderTitle)
					, new SpanUtil(mApplicationContext, mApplicationContext.getString(R.string.refunds_sorted_by_date_header), R.style.SpanStyleRefundsGroupedHeaderSubtitle));
		}	
	}

	class RefundsViewHolder extends RecyclerView.ViewHolder {
		
		private TextView dateTextView;
		private TextView contentTextView;
		private TextView priceTextView;

		public RefundsViewHolder(View itemView) {
			super(itemView);
			
			dateTextView = (TextView) itemView.findViewById(R.id.refundDateTextview);
			contentTextView = (TextView) itemView.findViewById(R.id.refundContentTextview);
			priceTextView = (TextView) itemView.findViewById(R.id.refundPriceTextview);
		}
		
		public void displayRefundsList(int position, RefundsList refundsList){
		
			// date
			final int MONTH_NAME_LENGTH = mPreferredLanguage.equalsIgnoreCase(Locale.FRENCH.getLanguage()) ? 4 : 3; 
			final boolean isFrench = mPreferredLanguage.equalsIgnoreCase(Locale.FRENCH.getLanguage());
			
			if(refundsList.getDate() == null){
				// walk back through the previous items until one has a date
				Date refundHeaderPreviousDate = null;
				// mItems is indexed from 0, while position counts the header. With i starting at
				// -1, the first read is this row's own entry, then each earlier one. Reaching
				// index -1 throws, which ends the search.
				int i = -1;
				while(refundHeaderPreviousDate==null){
					try{ 
						refundHeaderPreviousDate = mItems.get(position+(i--)).getDate(); 
					}catch (Exception e) {break;}
				}
				// With no earlier dated entry, the current date is used so that the day and month
				// still have a value to format.
				if (refundHeaderPreviousDate == null){ refundHeaderPreviousDate = new Date(); }
				
				String monthName = MONTH_NAME_FORMAT.format(refundHeaderPreviousDate).toUpperCase(Locale.FRENCH);
				int monthNameLength = monthName.length();
				// Example in French: JANVIER has 7 letters and becomes JANV., JUIN stays JUIN with
				// no dot, and MAI, shorter than 4, is left as is. In English MAY stays MAY and
				// JUNE becomes JUN.
				if(monthNameLength >= MONTH_NAME_LENGTH){
					monthName = monthName.substring(0, MONTH_NAME_LENGTH);
					if (isFrench && monthNameLength > MONTH_NAME_LENGTH) monthName += ".";
				}
				
				// Same day and month text as a dated row, but with the Invisible style variants.
				SpanUtil dayNumber = new SpanUtil(mApplicationContext, DAY_NUMBER_FORMAT.format(refundHeaderPreviousDate), true, R.style.SpanStyleRefundListItem_DayNumber_Invisible);
				SpanUtil month = new SpanUtil(mApplicationContext, monthName, R.style.SpanStyleRefundListItem_Invisible);

				SpanUtil.setSpans(dateTextView, dayNumber, month);
			}else{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(refundsList.getDate());
				
				SimpleDateFormat formatter = MONTH_NAME_FORMAT;
				SpanUtil dayNumber = new SpanUtil(mApplicationContext, DAY_NUMBER_FORMAT.format(refundsList.getDate()), true, R.style.SpanStyleRefundListItem_DayNumber);
				
				String monthName = formatter.format(refundsList.getDate()).toUpperCase(Locale.FRENCH);
				int monthNameLength = monthName.length();
				if(monthNameLength >= MONTH_NAME_LENGTH){
					monthName = monthName.substring(0, MONTH_NAME_LENGTH);
					if (isFrench && monthNameLength > MONTH_NAME_LENGTH) monthName += ".";
				}
				SpanUtil month = new SpanUtil(mApplicationContext, monthName, R.style.SpanStyleRefundListItem);
				
				SpanUtil.setSpans(dateTextView, dayNumber, month);
			}
			// Refunder
			SpanUtil pName = new SpanUtil(mApplicationContext, refundsList.displayListRefunder(mApplicationContext), true, R.style.SpanStyleRefundListItem);
			SpanUtil destinataire = new SpanUtil(mApplicationContext, String.format("%s %s", mApplicationContext.getString(R.string.scan_resume_for), refundsList.getDestinaire()), R.style.SpanStyleRefundListItem_Destinataire);			
			
			SpanUtil.setSpans(contentTextView, pName, destinataire);
			
			// amount
			priceTextView.setText(AppUtils.getDisplayAmount(refundsList.getRefundedAmount()));
		}
	}

}
