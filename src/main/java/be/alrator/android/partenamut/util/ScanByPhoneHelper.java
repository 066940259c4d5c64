/*
 * Holds the state of one document-scan declaration in progress: a PADeclaration row, the scanned
 * image files as PATempImage rows linked to it, the chosen member and the result of sending. The
 * singleton's constructor resumes the newest unsent declaration from the database or inserts a new
 * one, so images and progress survive a restart. addUri, the setters and saveProgress build up the
 * declaration. sendRequest uploads it through ApiRetriever behind a blocking progress dialog and
 * reports back through a Callback. deleteAllData removes the files, the rows and the singleton, so
 * the next getInstance starts afresh.
 */
package be.alrator.android.partenamut.util;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.domain.models.PADeclaration;
import be.alrator.android.partenamut.domain.models.PADeclarationDao;
import be.alrator.android.partenamut.domain.models.PADocumentType;
import be.alrator.android.partenamut.domain.models.PATempImage;
import be.alrator.android.partenamut.events.ScanDocumentsUriChangedEvent;
import be.alrator.android.partenamut.network.ApiRetriever;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class ScanByPhoneHelper {

    private static final String TAG = "ScanByPhoneHelper";

    /**
     * Kept in memory only, not stored with the declaration.
     */
    private int mViewPagerHeight = 0;

    private static ScanByPhoneHelper instance;

    private PADeclaration mDeclaration;
    private ArrayList<PATempImage> mDocumentsPath;

    private String sessionId;
    private boolean sentWithSuccess;
    private String failureMessage;
    private boolean isNewDemand;

    /**
     * Held in memory only; the declaration keeps just the member's full name, so after a restart
     * getMember returns null even when that name was restored.
     */
    private Dossier mMember;

    public ScanByPhoneHelper() {

        //if a previous declaration was opened but not sent, fetch it
        mDeclaration = Partenamut.daoSession.getPADeclarationDao().queryRawCreate(" WHERE " + PADeclarationDao.Properties.Sent.columnName + " = 0 ORDER BY _ID DESC LIMIT 1").unique();

        // The raw WHERE clause above selects at most one row, the newest with Sent = 0, so
        // unique() gives that row or null.
        if (mDeclaration == null) {
            mDeclaration = new PADeclaration();
            // Inserting at once gives the declaration its id, which addUri copies onto every
            // image.
            Partenamut.daoSession.getPADeclarationDao().insert(mDeclaration);
            Log.d(TAG, "Creating a new declaration");
        } else {
            Log.i(TAG, "found a previous declaration not sent. Restauring it.");
            mDocumentsPath = mDeclaration.getDocumentsPaths();
        }
        // Covers both a new declaration and a restored one whose getDocumentsPaths gave null.
        if (mDocumentsPath == null) {
            mDocumentsPath = new ArrayList<>();
        }
    }

    public static ScanByPhoneHelper getInstance() {
        // The first call, and the first after deleteAllData, runs the constructor and its database
        // query on the calling thread.
        if (instance == null) {
            instance = new ScanByPhoneHelper();
        }
        return instance;
    }

    public ArrayList<PATempImage> getDocumentsUri() {
        for (PATempImage uri : mDocumentsPath) {
            Log.e("URI", "ScanByPhoneHelper.getDocumentsUri(), uri = " + uri.getImagePath());
        }

        // In debug builds an empty list is seeded with two fixed paths; addUri adds them only if
        // those files exist, so the list can stay empty.
        if (Partenamut.DEBUG && mDocumentsPath.size() == 0) {
            addUri(Uri.parse("/storage/emulated/0/scans/Images/1455616111515.jpg"));
            addUri(Uri.parse("/storage/emulated/0/scans/Images/1455618255087.jpg"));
        }

        return mDocumentsPath;
    }


    public boolean addUri(Uri uri) {
        // Only a path that exists on disk is accepted; otherwise the list and database are left
        // unchanged and false is returned.
        if (new File(uri.getPath()).exists()) {
            PATempImage tempImage = new PATempImage();
            tempImage.setImagePath(uri.getPath());
            tempImage.setDeclarationId(mDeclaration.getId());
            mDocumentsPath.add(tempImage);
            Partenamut.daoSession.getPATempImageDao().insertOrReplace(tempImage);
            return true;
        } else {
            return false;
        }
    }

    public PADeclaration getDeclaration() {
        return mDeclaration;
    }

    public boolean hasDocumentsScanned() {
        // Goes through getDocumentsUri, so in debug builds this check may itself seed the list.
        return getDocumentsUri() != null && getDocumentsUri().size() > 0;
    }

    public void deleteFile(PATempImage uri) {
        deleteFile(uri, true);
    }

    /**
     * Deletes the file on disk; an image taken out of the list also loses its PATempImage row. Pass
     * false while iterating the list so it is not modified mid-loop.
     */
    public void deleteFile(PATempImage uri, boolean removeFromList) {
        // The row is deleted only when the image was actually in the list and removed; the file on
        // disk is deleted in either case.
        if (removeFromList && getDocumentsUri().remove(uri)) {
            Partenamut.daoSession.getPATempImageDao().delete(uri);
        }
        File file = new File(uri.getImagePath());
        if (file.exists()) {
            boolean hasDeleted = file.delete();
            if (hasDeleted) {
                Log.e("URI", "deleted file : " + uri.getImagePath());
            }
        }
    }

    public PADocumentType getDocumentType() {
        return mDeclaration.getDocumentType();
    }

    public void setDocumentType(PADocumentType documentType) {
        mDeclaration.setDocumentType(documentType);
    }

    public void setMember(Dossier member) {
        // Only the full name goes into the declaration, and it is persisted once saveProgress
        // runs.
        mDeclaration.setMember(member.getFullName());
        mMember = member;
    }

    public Dossier getMember() {
        return mMember;
    }

    public Date getDate() {
        return mDeclaration.getDate();
    }

    public boolean isSentWithSuccess() {
        return sentWithSuccess;
    }

    public void setSentWithSuccess(boolean sentWithSuccess) {
        this.sentWithSuccess = sentWithSuccess;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }

    public void deleteAllData() {
        //delete files
        if (!Partenamut.DEBUG) {
            // Files stay on disk in debug builds. removeFromList is false because removing from
            // the list inside this loop would throw ConcurrentModificationException.
            for (PATempImage tempImage : getDocumentsUri()) {
                deleteFile(tempImage, false);
            }
        }
        // All image rows are deleted in one transaction before the in-memory list is cleared.
        Partenamut.daoSession.getPATempImageDao().deleteInTx(getDocumentsUri());
        getDocumentsUri().clear();

        if (mDeclaration.getDates() != null) {
            Partenamut.daoSession.getPADateDao().deleteInTx(mDeclaration.getDates());
        }
        // Listeners are notified after the list is already empty.
        EventBus.getDefault().post(new ScanDocumentsUriChangedEvent());
        Partenamut.daoSession.getPADeclarationDao().delete(mDeclaration);

        PADocumentType.unassignDoctypes();

        setSentWithSuccess(false);
        mMember = null;

        // Dropping the singleton makes the next getInstance build a new helper, which loads
        // another unsent declaration or inserts a fresh one; sessionId, isNewDemand and the view
        // pager height go with this object.
        instance = null;
    }

    public void saveProgress() {
        // Writes the current declaration fields to its existing row, which the constructor either
        // loaded or inserted.
        Partenamut.daoSession.getPADeclarationDao().update(mDeclaration);
        Log.d(TAG, "Saving progress : " + mDeclaration.toString());
    }


    public void sendRequest(final Activity context, final Callback callback) {
        // The dialog must be built and shown on the UI thread, and the upload is started from that
        // same runnable.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MaterialDialog dialog = new MaterialDialog.Builder(context)
                        .title(R.string.scan_dialog_progress_upload_title)
                        .progress(true, 0)
                        .content(R.string.scan_dialog_progress_upload_message)
                        .cancelable(false)
                        .build();
                AppUtils.showDialog(dialog);
                ApiRetriever.getInstance().sendDocuments(context, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Log.e("SENDING DOCUMENTS", "failure");
                        // On a transport failure the caller gets onFailure here and
                        // onResponse(null) later from processWithResult; cancelSession then asks
                        // the server to end the session.
                        callback.onFailure(request, e);
                        processWithResult(callback, context, dialog, "Error message to display", false);
                        cancelSession();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Only the status is read.
                        response.body().close();
                        // Success is judged by the HTTP status alone.
                        if (response.isSuccessful()) {
                            Log.i("SENDING DOCUMENTS", "success !");
                            processWithResult(callback, context, dialog, "Error message to display", true);
                        } else {
                            Log.e("SENDING DOCUMENTS", "failure");
                            processWithResult(callback, context, dialog, "Error message to display", false);
                        }
                    }

                });
            }
        });

    }

    private void cancelSession() {
        // The result is only logged; nothing reaches the caller.
        ApiRetriever.getInstance().cancelSession(new Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                Log.e("Cancel session failure", request.toString());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
                if (response.isSuccessful()) {
                    Log.i("Cancel session success", response.toString());
                } else {
                    Log.e("Cancel session failure", response.toString());
                }
            }
        });
    }

    /**
     * With a null activity nothing is posted, so the dialog stays up and the callback is not
     * called. Otherwise, on the UI thread, the dialog is hidden and the outcome is stored before
     * the callback runs, so the callback can read isSentWithSuccess and getFailureMessage.
     */
    private void processWithResult(final Callback callback, Activity activity, final MaterialDialog dialog, final String errorMessage, final boolean success) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.hideDialog(dialog);
                    setSentWithSuccess(success);
                    // The same message is stored on success and on failure.
                    setFailureMessage(errorMessage);
                    try {
                        // The callback receives a null Response; the outcome is carried by the two
                        // fields set just above.
                        callback.onResponse(null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    public boolean isNewDemand() {
        return isNewDemand;
    }

    public void setIsNewDemand(boolean isNewDemand) {
        this.isNewDemand = isNewDemand;
    }

    public int getViewPagerHeight() {
        return mViewPagerHeight;
    }

    public void setViewPagerHeight(int viewPagerHeight) {
        mViewPagerHeight = viewPagerHeight;
    }

    public String getFromAddressString() {
        // Street and post code on two lines, only when both are set: street Main Street 5 and post
        // code 1000 give "Main Street 5\n1000". Otherwise the result is null.
        if (mDeclaration != null &&
                mDeclaration.getFromStreet() != null &&
                mDeclaration.getFromPostCode() != null) {
            return String.format("%s\n%s", mDeclaration.getFromStreet(), mDeclaration.getFromPostCode());
        }
        return null;
    }

    public String getToAddressString() {
        // Same rule as above, for the destination address.
        if (mDeclaration != null &&
                mDeclaration.getToStreet() != null &&
                mDeclaration.getToPostCode() != null) {
            return String.format("%s\n%s", mDeclaration.getToStreet(), mDeclaration.getToPostCode());
        }
        return null;
    }


}
