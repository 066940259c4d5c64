/*
 * A dialog that is cancelable by the back key or by touching outside, and draws the custom message
 * layout over a transparent window. The message can be given as plain text or as HTML with
 * clickable links.
 */
package be.alrator.android.partenamut.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import be.alrator.android.partenamut.R;

public class PADialog extends Dialog {

    private TextView mMessageTextView;

    public PADialog(Context context) {
        this(context, R.style.FullHeightDialog);
        init();
    }

    public PADialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public PADialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // The transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Inflated without a parent and then set as the content view; the message TextView is
        // looked up from this view.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_view, null, false);
        setContentView(dialogView);
        mMessageTextView = (TextView) dialogView.findViewById(R.id.dialog_custom_message);
    }

    public void setMessage(String message) {
        mMessageTextView.setText(message);
    }

    /**
     * Html.fromHtml turns the markup into spans, and LinkMovementMethod makes any links in it
     * clickable. Links are drawn black and their press highlight is white.
     */
    public void setMessageHtml(String messageHtml) {
        Spanned text = Html.fromHtml(messageHtml);
        mMessageTextView.setText(text);
        mMessageTextView.setLinkTextColor(Color.BLACK);
        mMessageTextView.setHighlightColor(Color.WHITE);
        mMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
