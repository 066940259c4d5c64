/*
 * Builds the photo-tips dialog for the scan step. It offers two ways to add a document: the camera
 * or the media library. Both buttons start ScanActivity for a result with
 * INTENT_REQUEST_ADD_DOCUMENT, so the result returns to the given fragment, and then dismiss the
 * dialog. The dismiss listener sends its analytics event on every dismissal, including the one
 * that follows a button tap. The returned dialog is not yet shown.
 */
package be.alrator.android.partenamut.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.fragments.scan_by_phone.ScanByPhoneFragmentStepScan;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;
import be.alrator.android.partenamut.views.PAScanByPhoneDialog;

import com.scanlibrary.ScanActivity;

public class PADialogUtils {

    /**
     * The fragment must be attached, since getString, getContext and getActivity are all used,
     * both here and later in the click handlers.
     */
    public static PAScanByPhoneDialog getStepScanDialog(final Fragment fragment) {
        final PAScanByPhoneDialog dialog;

        String title = fragment.getString(R.string.scan_dialog_picture_tips_title);
        String message = fragment.getString(R.string.scan_dialog_picture_tips);
        dialog = new PAScanByPhoneDialog(fragment.getContext(), PAScanByPhoneDialog.TYPE_INFOS, title, message);

        dialog.addButton(fragment.getString(R.string.scan_document_picture_camera), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cameraIntent = new Intent(fragment.getActivity(), ScanActivity.class);
                // 0 = open the camera
                cameraIntent.putExtra("chooserType", 0);
                // Starting from the fragment rather than its Activity sends the result to the
                // fragment's onActivityResult.
                fragment.startActivityForResult(cameraIntent, ScanByPhoneFragmentStepScan.INTENT_REQUEST_ADD_DOCUMENT);
                // Errors from dismissing are ignored, so the scan activity still opens. A
                // successful dismiss also fires the analytics listener below.
                try {dialog.dismiss();} catch (Exception e) {}
            }
        });
        dialog.addButton(fragment.getString(R.string.scan_document_picture_library), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent libraryIntent = new Intent(fragment.getActivity(), ScanActivity.class);
                // 1 = pick from the media library
                libraryIntent.putExtra("chooserType", 1);
                fragment.startActivityForResult(libraryIntent, ScanByPhoneFragmentStepScan.INTENT_REQUEST_ADD_DOCUMENT);
                try {dialog.dismiss();} catch (Exception e) {}
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TrackingHelper.sendEvent(fragment.getContext(),
                        "sending_documents_step3_timeout_error",
                        new AnalyticsEvent("sending_documents", "step3", "timeout_error_close"));
            }
        });
        return dialog;
    }
}
