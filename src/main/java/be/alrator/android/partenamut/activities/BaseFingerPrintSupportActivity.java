/*
 * Base activity that runs fingerprint authentication through Reprint while a dialog is on screen,
 * then passes the outcome to hooks that subclasses override. startFingerPrint resets the retry
 * count, shows a dialog it builds or one the caller supplies, and registers this activity as the
 * Reprint listener. Reprint then calls onSuccess, which dismisses the dialog before calling
 * onFingerPrintSuccess, or onFailure, which sends lock-outs and unrecognised prints to their own
 * hooks. Subclasses read fingerPrintSuccess and getFingerPrintRetries after those hooks run, and
 * override onNegative to react to the cancel button.
 */
package be.alrator.android.partenamut.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;

public class BaseFingerPrintSupportActivity extends AbstractActivity implements AuthenticationListener {
    public static final String TAG = "Fingerprint";

    /**
     * Set to true only by onFingerPrintSuccess and to false by the not-recognised and lock-out
     * hooks. startFingerPrint does not reset it, so it keeps the last outcome across attempts.
     */
    protected boolean fingerPrintSuccess;



    /**
     * Built or adopted once by startFingerPrint and reused after that. It stays null until then,
     * and hideDialog copes with that by swallowing the exception.
     */
    protected MaterialDialog mFingerprintDialog;

    /**
     * Counts unrecognised prints since the last startFingerPrint. For example, two failed touches
     * followed by getFingerPrintRetries returns 2.
     */
    private int mFingerPrintRetries;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void startFingerPrint() {
        this.startFingerPrint(null);
    }

    public void startFingerPrint(@Nullable final MaterialDialog dialog) {

        Log.i(TAG, "starting fingerprint");
        mFingerPrintRetries = 0;
        // A dialog that is already stored wins, so a dialog passed on a later call is ignored and
        // only the first one supplied or built is ever shown.
        if (this.mFingerprintDialog == null && dialog == null) {
            this.mFingerprintDialog = new MaterialDialog.Builder(this)
                    .iconRes(R.drawable.ic_fp_40px)
                    .title(getString(R.string.fingerprint_connect)).content(R.string.fingerprint_dialog_confirm_content)
                    .negativeText(R.string.general_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                            GTMHelper.pushClickEvent(BaseFingerPrintSupportActivity.this, "cancel_quit", "gok-touchid-confirmfingerprint");
                            TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_CANCEL, "cancel_fingerprint", TealiumHelper.ATTR_FINGERPRINT);
                            // The analytics events are pushed before the subclass hook runs. The
                            // default onNegative does nothing.
                            BaseFingerPrintSupportActivity.this.onNegative();
                        }


                    }).build();
        } else if (this.mFingerprintDialog == null && dialog != null) {
            this.mFingerprintDialog = dialog;
        }
        // Showing the dialog can throw. The error is swallowed and the analytics calls after
        // show() are skipped, but authentication below still starts.
        if (!this.mFingerprintDialog.isShowing()) {
            try {
                this.mFingerprintDialog.show();
                GTMHelper.pushBothScreenStates(BaseFingerPrintSupportActivity.this, "gok-touchid-confirmfingerprint");
                TealiumHelper.trackScreen("GOK - Touch ID - Confirm fingerprint", "gok-touchid-confirmfingerprint", TealiumHelper.ENV_ACTION_CONFIRM, TealiumHelper.ATTR_GOK_ACCESS);
            } catch (final Exception ex) {

            }
        }

        try {
            // Authentication starts even if the dialog failed to show. Results come back through
            // this activity's onSuccess and onFailure.
            Reprint.authenticate(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onNegative() {
    }

    public void hideDialog() {
        try {
            this.mFingerprintDialog.dismiss();
        } catch (Exception ex) {

        }
    }

    public void onFingerPrintSuccess() {
        this.fingerPrintSuccess = true;
        // Do something specific for each fingertab
    }

    public void onFingerPrintNotRecognized() {
        Log.e(TAG, "not recognised, try again");
        this.fingerPrintSuccess = false;
        mFingerPrintRetries++;
        // Do something specific for each fingertab
    }

    public void onFingerTooManyAttempts() {
        this.fingerPrintSuccess = false;
        Log.e(TAG, "onFingerTooManyAttempts");
        // Do something specific for each fingertab
    }

    public int getFingerPrintRetries() {
        return mFingerPrintRetries;
    }

    /**
     * The dialog is dismissed first, so subclass success handling runs after it is gone.
     */
    @Override
    public void onSuccess(final int moduleTag) {
        hideDialog();
        this.onFingerPrintSuccess();
    }

    /**
     * Called when an unrecoverable error has been encountered and the operation is complete.
     *  @param failureReason       A reason why the authentication failed.
     * @param fatal               You should stop listening when fatal is equal to true.
     * @param errorMessage        A human-readable error message that may be shown to the user.
     * @param moduleTag           An integer identifying the origin of the error.
     * @param errorCode           A more specific error code.
     */
    @Override
    public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
        // Only lock-out and unrecognised-print failures reach a hook. Any other reason leaves the
        // dialog open and changes no field of this class.
        switch (failureReason) {
            case LOCKED_OUT:
                this.onFingerTooManyAttempts();
                break;
            case AUTHENTICATION_FAILED:
                this.onFingerPrintNotRecognized();
                break;
            default:
                break;
        }
    }

}
