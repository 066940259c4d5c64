/*
 * Shows the details of one refunds list in a RecyclerView: a header, one row per refund, then a
 * footer. Positions are shifted by one, so position 0 is the header, the last position is the
 * footer, and getItem maps the rows in between onto the base adapter's items. The constructor
 * decides once whether all refunds share a care provider. If they do, the header shows that single
 * provider; otherwise each row shows its own. Rows and footer share the containsAsterixe flag, so
 * a row with a zero paid amount adds a highlighted asterisk note to the footer.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.alrator.android.partenamut.AppConstants;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.Refund;
import be.alrator.android.partenamut.domain.RefundsList;
import be.alrator.android.partenamut.util.AppUtils;

/**
 * Adapter d'une liste d'informations de remboursements
 * Elle comporte un en-tête et un pied de page
 */
public class RefundsDetailsRecyclerAdapter extends BaseRecyclerAdapter {
    /**
     * View type ids used by getItemViewType and onCreateViewHolder. Any id other than header or
     * item is built as a footer.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FOOTER = 2;
    /**
     * Copied from the refunds list once. When true, rows hide their table and the footer hides
     * itself.
     */
    private boolean isVlaamseSocialeBescherming;
    private RefundsList mRefundsList;
    /**
     * Set by rows that have a zero paid amount and read by the footer. It is never cleared, so it
     * only reflects rows bound before the footer.
     */
    private boolean containsAsterixe;
    /**
     * True when every refund maps to the first refund's provider name, or when the first refund's
     * RIZIV number has no name in CARE_PROVIDERS_MAP.
     */
    private boolean isSameProviderForAll;

    public RefundsDetailsRecyclerAdapter(Context context, RefundsList refundsList, OnRecyclerItemClickListener onRecyclerItemClickListener) {
        super(context, refundsList.getRefunds(), onRecyclerItemClickListener);
        mRefundsList = refundsList;
        isVlaamseSocialeBescherming = mRefundsList.isVlaamseSocialeBescherming();

        /* Check si le médecin est le même pour tous les remboursements */
        String firstProviderName = Refund.CARE_PROVIDERS_MAP.get(mRefundsList.getRefunds().get(0).getCareProviderRizivNumber());
        // The first refund is read unconditionally, so the list must hold at least one refund. For
        // example, providers A, A, B end the loop at the third refund with false, and a later
        // unmapped number also counts as a different provider. An unmapped first number skips the
        // loop and keeps true.
        isSameProviderForAll = true;
        if (firstProviderName != null) {
            for (Refund refund : mRefundsList.getRefunds()) {
                if (!firstProviderName.equals(Refund.CARE_PROVIDERS_MAP.get(refund.getCareProviderRizivNumber()))) {
                    isSameProviderForAll = false;
                    break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new RefundsDetailsHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_header_refunds_details, parent, false));
        } else if (viewType == VIEW_TYPE_ITEM) {
            return new RefundsDetailsItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_refund_simple, parent, false));
        } else {
            return new RefundsDetailsFooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_footer_refunds_details, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder was created for the type getItemViewType returns here, so each cast matches
        // its holder.
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            RefundsDetailsHeaderViewHolder refundsDetailsHeaderViewHolder = (RefundsDetailsHeaderViewHolder) holder;
            refundsDetailsHeaderViewHolder.displayHeader();
        } else if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            RefundsDetailsFooterViewHolder refundsDetailsFooterViewHolder = (RefundsDetailsFooterViewHolder) holder;
            refundsDetailsFooterViewHolder.displayFooter();
        } else {
            // getItem subtracts one, so position 1 reads base item 0.
            Refund refund = (Refund) getItem(position);
            RefundsDetailsItemViewHolder refundsDetailsItemViewHolder = (RefundsDetailsItemViewHolder) holder;
            refundsDetailsItemViewHolder.displayRefund(refund);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a base count of three the total is 5: position 0 is the header, 4 is the footer,
        // and 1 to 3 are refund rows.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Two extra slots, one for the header and one for the footer.
        return super.getItemCount() + 2;
    }

    @Override
    public Object getItem(int i) {
        // Shifts past the header, so only row positions belong here. Position 0 would ask the base
        // for index -1.
        return super.getItem(i - 1);
    }

    //Classes internes: ViewHolder et header, item et footer
    class RefundsDetailsHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView referenceTextview;
        TextView priceTextview;
        TextView paidOnTextview;
        TextView accountTextview;
        TextView prestataireTextView;
        TextView detailsTextView;

        TextView infosTextview;
        LinearLayout prestataireLayout;
        LinearLayout headerLayout;

        public RefundsDetailsHeaderViewHolder(View headerview) {
            super(headerview);

            priceTextview = (TextView) headerview.findViewById(R.id.refunDetailsHeaderPriceTextview);
            infosTextview = (TextView) headerview.findViewById(R.id.refunDetailsHeaderInfosTextview);
            referenceTextview = (TextView) headerview.findViewById(R.id.referenceValueTextView);
            paidOnTextview = (TextView) headerview.findViewById(R.id.paidOnValueTextview);
            accountTextview = (TextView) headerview.findViewById(R.id.accountValueTextview);
            prestataireTextView = (TextView) headerview.findViewById(R.id.prestataireValueTextview);
            detailsTextView = (TextView) headerview.findViewById(R.id.refundDetailsTextView);
            prestataireLayout = (LinearLayout) headerview.findViewById(R.id.prestataireLayout);
            headerLayout = (LinearLayout) headerview.findViewById(R.id.refundsDetailsHeaderlayout);
        }

        public void displayHeader() {
            // The top amount is the list's total refunded amount. The info line is built as HTML
            // so that the refunder and the recipient appear in bold within the localised sentence.
            priceTextview.setText(AppUtils.getDisplayAmount(mRefundsList.getRefundedAmount()));
            infosTextview.setText(Html.fromHtml(String.format("%s <b>%s</b> %s <b>%s</b>",
                    mApplicationContext.getString(R.string.refunds_details_refunded_by),
                    mRefundsList.displayHeaderRefunder(mApplicationContext),
                    mApplicationContext.getString(R.string.scan_resume_for),
                    mRefundsList.getDestinaire())));
            referenceTextview.setText(mRefundsList.getReceiptId());
            // Without a date, the paid-on text is left as it is.
            if (mRefundsList.getDate() != null) {
                paidOnTextview.setText(AppConstants.DEFAULT_DATE_FORMAT.format(mRefundsList.getDate()));
            }

            // Test the accountStatusCode to detect if the account is still being processed (Partena only)
            if (Partenamut.IS_PARTENA && mRefundsList.getAccountStatusCode() == 8) {
                // Regular and non-breaking spaces are removed, so "12 34 56" becomes "123456". An
                // account not known yet leaves only the ongoing-treatment line.
                String accountNumber = mRefundsList.getAccountNumber() == null ? "" : mRefundsList.getAccountNumber().replace(" ", "").replace("\u00A0", "").trim() + "\n";
                // For example, an account "BE12 3456" becomes "BE123456" on one line, with the
                // ongoing-treatment text on the next.
                String unknownAccount = accountNumber + mApplicationContext.getString(R.string.refunds_details_ongoing_treatment);

                accountTextview.setText(unknownAccount);
            } else if (mRefundsList.getAccountNumber() != null) {
                String accountNumber = mRefundsList.getAccountNumber().replace(" ", "").replace("\u00A0", "").trim();
                accountTextview.setText(accountNumber);
            }

            // The header shows the list's provider only when that name is non-blank and all
            // refunds share one provider; otherwise the row is hidden.
            if (mRefundsList.getProviderName() != null && isSameProviderForAll && !mRefundsList.getProviderName().trim().isEmpty()) {
                prestataireTextView.setText(mRefundsList.getProviderName());
                prestataireLayout.setVisibility(View.VISIBLE);
            } else {
                prestataireLayout.setVisibility(View.GONE);
            }
            // Partenamut
            if (Partenamut.IS_PARTENAMUT) {
                headerLayout.setGravity(Gravity.CENTER);
                headerLayout.setOrientation(LinearLayout.VERTICAL);
                // Children that are not TextViews throw ClassCastException on the cast and are
                // skipped, so only text children are centred.
                for (int i = 0; i < headerLayout.getChildCount(); i++) {
                    try {
                        ((TextView) headerLayout.getChildAt(i)).setGravity(Gravity.CENTER);
                    } catch (ClassCastException e) {
                        continue;
                    }
                }
            }
        }
    }

    class RefundsDetailsItemViewHolder extends RecyclerView.ViewHolder {
        TextView dateTextView;
        TextView serviceTextView;
        TextView amountPaidTextView;
        TextView amountRefundedTextView;
        TextView prestataireTextView;
        View prestataireRow;
        View tableLayout;
        View refundDateRow;

        public RefundsDetailsItemViewHolder(View itemview) {
            super(itemview);
            serviceTextView = (TextView) itemview.findViewById(R.id.refundServiceTextview);
            amountPaidTextView = (TextView) itemview.findViewById(R.id.refundPaidAmountValueTextview);
            amountRefundedTextView = (TextView) itemview.findViewById(R.id.refundRefundedAmountValueTextview);
            dateTextView = (TextView) itemview.findViewById(R.id.refundDateValueTextview);
            prestataireTextView = (TextView) itemview.findViewById(R.id.prestataireValueTextview);
            prestataireRow = itemview.findViewById(R.id.prestataireTableRow);
            tableLayout = itemview.findViewById(R.id.refundTableLayout);
            refundDateRow = itemview.findViewById(R.id.refundDateRow);
        }

        public void displayRefund(Refund refund) {
            // For this list type the whole table is hidden, leaving the row without any detail
            // values.
            if (isVlaamseSocialeBescherming) {
                tableLayout.setVisibility(View.GONE);
            } else {
                tableLayout.setVisibility(View.VISIBLE);

                // Hospital entries show only the service name and also hide the date row below.
                // Other entries show the name and service id, such as "X (12)", or a dash when
                // there is no id.
                if (refund.getHospitaliaCode() != null) {
                    serviceTextView.setText(refund.getServiceName());
                } else {
                    if (refund.getServiceId() != null) {
                        serviceTextView.setText(String.format("%s (%s)", refund.getServiceName(), refund.getServiceId()));
                    } else {
                        serviceTextView.setText("-");
                    }
                }

                // A zero paid amount shows "*" instead of an amount and makes the footer display
                // its asterisk note.
                if (refund.getReallyPayedAmountEur().floatValue() != 0.0F && refund.getReallyPayedAmountEur().floatValue() != 0.0F) {
                    amountPaidTextView.setText(AppUtils.getDisplayAmount(refund.getReallyPayedAmountEur().floatValue()));
                } else {
                    containsAsterixe = true;
                    amountPaidTextView.setText("*");
                }

                amountRefundedTextView.setText(AppUtils.getDisplayAmount(refund.getRefundedAmountEur().floatValue()));

                // The service date appears only for non-hospital refunds that have a date. Both
                // the value and its row are toggled together.
                if (refund.getServiceDate() != null && refund.getHospitaliaCode() == null) {
                    dateTextView.setText(AppConstants.DEFAULT_DATE_FORMAT.format(refund.getServiceDate()));
                    dateTextView.setVisibility(View.VISIBLE);
                    refundDateRow.setVisibility(View.VISIBLE);
                } else {
                    dateTextView.setVisibility(View.GONE);
                    refundDateRow.setVisibility(View.GONE);
                }

                // Each row shows its own provider only when providers differ. When they all match,
                // the header may show it instead.
                if (!isSameProviderForAll) {
                    prestataireRow.setVisibility(View.VISIBLE);
                    prestataireTextView.setText(refund.getServiceProviderName());
                } else {
                    prestataireRow.setVisibility(View.GONE);
                }
            }
        }
    }

    class RefundsDetailsFooterViewHolder extends RecyclerView.ViewHolder {
        TextView totalPaidTextView;
        TextView totalRefundedTextView;
        TextView asterixTextView;

        public RefundsDetailsFooterViewHolder(View footerView) {
            super(footerView);

            totalPaidTextView = (TextView) footerView.findViewById(R.id.totalPaidvalueTextview);
            totalRefundedTextView = (TextView) footerView.findViewById(R.id.totalRefundedvalueTextview);
            asterixTextView = (TextView) footerView.findViewById(R.id.refundsAsterixTextview);

        }

        public void displayFooter() {
            // For this list type the footer hides its whole item view.
            if (isVlaamseSocialeBescherming) {
                itemView.setVisibility(View.GONE);
            } else {
                totalPaidTextView.setText(AppUtils.getDisplayAmount(mRefundsList.getReallyPaidAmountpaid()));
                totalRefundedTextView.setText(AppUtils.getDisplayAmount(mRefundsList.getRefundedAmount()));

                // ajout de la petite étoile pour les montants manquants là où c'est nécessaire
                if (containsAsterixe) {
                    // The note keeps its text from the layout, and only its first character is
                    // turned orange and raised. That text must therefore not be empty for
                    // setSpan(0, 1).
                    Spannable spannable = new SpannableString(asterixTextView.getText().toString());
                    spannable.setSpan(new ForegroundColorSpan(mApplicationContext.getResources().getColor(R.color.pa_orange)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new SuperscriptSpanAdjuster(0.25D), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    asterixTextView.setText(spannable);
                } else {
                    // Without a starred row the note is hidden but still takes up its space.
                    asterixTextView.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Raises text by a fraction of the font ascent. The ascent is negative, so with ratio 0.25
         * and an ascent of -40 px the baseline shift changes by -10, lifting the character by 10
         * px.
         */
        private class SuperscriptSpanAdjuster extends MetricAffectingSpan {
            double ratio;

            public SuperscriptSpanAdjuster(double ratio) {
                this.ratio = ratio;
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.baselineShift += (int) (paint.ascent() * ratio);
            }

            /**
             * The same shift is applied when measuring and when drawing, so the line is measured
             * exactly as it is drawn.
             */
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.baselineShift += (int) (paint.ascent() * ratio);
            }
        }
    }
}
