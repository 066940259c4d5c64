/*
 * Fills list rows for refunds. Null entries stand for empty rows that cannot be clicked. Each row
 * shows the service and provider, the paid and refunded euro amounts, the payment date and the
 * service date. Each of these is set only when the inflated layout contains the matching view.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.alrator.android.partenamut.AppConstants;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.Refund;

import java.text.DecimalFormat;

/**
 * Adapter pour la liste des remboursements, avec libellés des colonnes
 */
public class RefundWithHeaderAdapter extends OmnimutAdapter<Refund> {
    /**
     * Shows at most two decimals and drops trailing zeros. For example, 12.50 gives "12.5",
     * 3.456 gives "3.46" and 0.5 gives "0.5".
     */
    private DecimalFormat format = new DecimalFormat("#0.##");

    public RefundWithHeaderAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean isEnabled(int position) {
        return liste.get(position) != null;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        Refund refund = liste.get(position);
        // A new row is inflated on every call, and the recycled view v is not reused.
        View view = inflater.inflate(R.layout.list_item, null);
        // A null entry is an empty row; isEnabled keeps it from being clicked.
        if (refund == null) return view;

        TextView serviceName = (TextView) view.findViewById(R.id.list_item_service_name);
        if (serviceName != null) {
            refund.getServiceName();
            // With a provider the label reads service, dash, provider, for example "A - B".
            // Without one it is just the service name.
            if(refund.getServiceProviderName() != null) {
                serviceName.setText(refund.getServiceName() + " - " + refund.getServiceProviderName());
            } else {
                serviceName.setText(refund.getServiceName());
            }
        }

        TextView payed = (TextView) view.findViewById(R.id.list_item_payed);
        if (payed != null) {
            // DecimalFormat uses the default locale's symbols, so in a locale with a decimal comma
            // 12.5 appears as "12,5 €".
            payed.setText(format.format(refund.getReallyPayedAmountEur()) + Html.fromHtml(" \u20ac"));
        }

        TextView refunded = (TextView) view.findViewById(R.id.list_item_refunded);
        if (refunded != null) {
            refunded.setText(format.format(refund.getRefundedAmountEur()) + Html.fromHtml(" \u20ac"));
        }

        TextView date = (TextView) view.findViewById(R.id.list_item_service_date);
        if (date != null) {
            String rDate = refund.getPaymentDate();
            // A missing payment date shows a dash padded with spaces.
            date.setText(rDate == null ? "  -  " : rDate);
        }

        date = (TextView) view.findViewById(R.id.list_item_benef);

        date = (TextView) view.findViewById(R.id.list_item_service_date_presta);
        if (date != null) {
            // The service date goes through the shared app date format.
            String refundDate = AppConstants.DEFAULT_DATE_FORMAT.format(refund.getServiceDate());
            date.setText(refundDate);
        }

        return view;
    }
}
