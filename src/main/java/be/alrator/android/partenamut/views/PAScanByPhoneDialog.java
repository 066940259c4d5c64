/*
 * A scan-by-phone dialog in two kinds, chosen by its type: information or error. Each kind has its
 * own layout and dim amount. An information dialog also lays a translucent overlay over the host
 * activity's content; show adds it and dismiss removes it. addButton appends extra action buttons
 * under the message.
 */
package be.alrator.android.partenamut.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.AppUtils;

import com.afollestad.materialdialogs.internal.MDButton;

import java.lang.ref.WeakReference;

public class PAScanByPhoneDialog extends Dialog {

    /**
     * Any type other than TYPE_INFOS is handled as an error: it gets the error layout, a 0.2 dim
     * and no overlay.
     */
    public static final int TYPE_INFOS = 0;
    public static final int TYPE_ERROR = 1;

    /**
     * Held weakly so that the dialog does not keep the activity alive; the overlay is skipped if
     * the activity is gone.
     */
    private WeakReference<Context> mWeakActivity;

    private int mDialogType;
    private String mTitle;
    private String mMessage;
    private View mBackgroundView;
    private LinearLayout mRoot;

    public PAScanByPhoneDialog(Context context, int dialogType, String title, String message) {
        this(context, dialogType, title, message, R.style.FullHeightDialog);
    }

    public PAScanByPhoneDialog(Context context, int dialogType, String title, String message, int themeResId) {
        super(context, themeResId);
        mWeakActivity = new WeakReference<Context>(context);
        mDialogType = dialogType;
        mTitle = title;
        mMessage = message;
        init();
    }

    public static PAScanByPhoneDialog defaultDialog(Context context, int dialogType, String title, String message) {
        return new PAScanByPhoneDialog(context, dialogType, title, message);
    }

    public void init() {

        // Information dialogs do not dim the window because their own overlay already fades the
        // screen behind them.
        getWindow().getAttributes().dimAmount = mDialogType == TYPE_INFOS ? 0f : 0.2f;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View dialogView = LayoutInflater.from(getContext()).inflate(mDialogType == TYPE_INFOS ? R.layout.dialog_scan_infos : R.layout.dialog_scan_error, null, false);
        setContentView(dialogView);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.dialog_custom_message);
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.dialog_custom_title);
        ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.dialog_close_icon);
        mRoot = (LinearLayout) dialogView.findViewById(R.id.dialog_root);

        messageTextView.setText(mMessage);
        titleTextView.setText(mTitle);
        // If dismiss throws, hide is tried instead so that the dialog at least disappears; errors
        // from hide are swallowed.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                } catch (Exception ex) {
                    try {
                        hide();
                    } catch (Exception ignored) {}
                }
            }
        });
    }

    @Override
    public void show() {

        // The cast requires an information dialog to be built with an Activity context.
        if (mDialogType == TYPE_INFOS) {
            Context context = mWeakActivity.get();
            if (context != null) {
                Activity activity = (Activity) context;
                if (mBackgroundView == null) {
                    mBackgroundView = new View(activity);
                    mBackgroundView.setBackgroundColor(Color.parseColor("#99ffffff"));
                }
                // After hide() or a repeated show() the overlay is still attached.
                if (mBackgroundView.getParent() == null)
                    activity.getWindow().addContentView(mBackgroundView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            }
        }
        super.show();
    }

    public void show(Activity activity) {
        show();
    }

    @Override
    public void dismiss() {
        // Removing the overlay from whatever parent it has undoes what show added; when no overlay
        // is attached this is skipped.
        if (mBackgroundView != null && mBackgroundView.getParent() != null) {
            ((ViewGroup)mBackgroundView.getParent()).removeView(mBackgroundView);
        }
        super.dismiss();
    }

    /**
     * Each call adds one more button to the dialog's root layout, below the views already there.
     * The button is white bold all-caps text, sized with AppUtils.toDP from 48 for its height and
     * 24 for its end padding, and aligned to the end.
     */
    public void addButton(String buttonName, View.OnClickListener clickListener) {
        Context context = getContext();
        MDButton button = new MDButton(context, null, R.style.MD_ActionButtonStacked);
        button.setText(buttonName);
        button.setTextColor(Color.WHITE);
        button.setAllCapsCompat(true);
        button.setOnClickListener(clickListener);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            button.setTypeface(null, Typeface.BOLD);
        } else {
            button.setTypeface(null, Typeface.BOLD);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.toDP(context, 48));
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 0, AppUtils.toDP(context, 24), 0);
        params.gravity = Gravity.END;

        mRoot.addView(button, params);

    }
}
