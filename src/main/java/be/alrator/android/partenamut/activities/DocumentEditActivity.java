/*
 * Lets the user edit one scanned page by rotating it, changing its brightness, cropping it or
 * deleting it, and then either saving or discarding the result. The page is taken from
 * ScanByPhoneHelper's document list at the pager position passed in the intent. Rotation,
 * brightness and crop preparation write to a sibling "_copy" file, while the image view holds the
 * current bitmap. Save writes the displayed bitmap over the original path, deletes the copy and
 * returns ACTIVITY_RESULT_DOCUMENT_MODIFIED; delete removes both files and returns
 * ACTIVITY_RESULT_DOCUMENT_DELETED. postImageChanged marks the image as edited, which shows the
 * cancel button and makes Back ask for confirmation before leaving.
 */
package be.alrator.android.partenamut.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import be.alrator.android.partenamut.AbstractActivity;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.models.PATempImage;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileOutputStream;

import uk.co.senab.photoview.PhotoView;

/**
 * The activity is its own click listener for every button and its own seek-bar listener for the
 * brightness dialog, and it dispatches on the view id.
 */
public class DocumentEditActivity extends AbstractActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /*********************************************************************
     * ACTIVITY_RESULT_DOCUMENT_MODIFIED: the document file has been saved
     *********************************************************************/
    public static final int ACTIVITY_RESULT_DOCUMENT_MODIFIED = 78;

    /******************************************************************************
     * ACTIVITY_RESULT_DOCUMENT_DELETED: the document file has been deleted
     ******************************************************************************/
    public static final int ACTIVITY_RESULT_DOCUMENT_DELETED = 77;

    /***************************************************************************************
     * INTENT_CROP_IMAGE: 45 ID to launch {@link be.alrator.android.partenamut.activities.CropActivity} to crop the image
     ***************************************************************************************/
    public static final int INTENT_CROP_IMAGE = 45;

    /*********************************************************************************************
     * ANALYTICS_SCREEN_NAME: constant screen name of the edit picture screen
     *********************************************************************************************/
    private static final String ANALYTICS_SCREEN_NAME = "gok-sbp-443-edit_picture";

    private static final String ANALYTICS_ACTION_NAME = "edit_scan";

    /***********************************************
     * Original file, it will be modified and saved.
     ***********************************************/
    protected static PATempImage mOriginaluri;
    /**
     * Path of the working copy, derived from the original's path in initContent; both fields are
     * static, so they are shared across instances and overwritten each time initContent runs.
     */
    protected static PATempImage mUriCopy;

    private PhotoView imageView;

    /******************************************************************************
     * mImageHasBeenEdited: keep a state to know whether any modification has
     * been applyed to the image. Used to track BackPress()
     ******************************************************************************/
    protected boolean mImageHasBeenEdited;

    private TextView mCancelTextView;

    /**
     * Base bitmap for brightness changes: each slider release applies the new offset to this
     * bitmap rather than to what is displayed, so returning the slider to 255 gives the base back
     * unchanged. It is set after a rotation and after a crop result finishes loading, taken lazily
     * from the view when null, and cleared on cancel.
     */
    protected Bitmap mBitmap;

    /**
     * Last slider position, and the dialog reopens at this value; 255 is the neutral point because
     * the brightness offset is progress minus 255.
     */
    private int mBrightnessProgress = 255;

    public static Intent newIntent(Context context) {
        return new Intent(context,DocumentEditActivity.class);
    }

    /**
     * The position indexes the list from ScanByPhoneHelper.getDocumentsUri(); without this extra,
     * initContent falls back to 0, the first page.
     */
    public static Intent newIntent(Context context, int position) {
        Intent intent = newIntent(context);
        intent.putExtra("pagerPosition",position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContent();

        // Assigned before the first analytics event because the two-argument sendAnalyticsEvent
        // passes mScreenName to GTMHelper.
        mScreenName = ANALYTICS_SCREEN_NAME;

        TrackingHelper.sendScreen(this, mScreenName);

        sendAnalyticsEvent("edit", "edit_picture");
    }

    protected void initContent() {
        setContentView(R.layout.activity_document_edit);
        // The layout's toolbar is installed only when no action bar exists yet.
        if(getSupportActionBar() == null)
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        imageView = (PhotoView) findViewById(R.id.document_edit_main_imageview);

        int pagerPosition = getIntent().getIntExtra("pagerPosition",0);

        //************************************************************************************************
        // Get the image to modify from the ScanByPhoneHelper singleton.
        // Edits are saved to a copy; if the modifications are canceled, the copy is deleted.
        //************************************************************************************************
        mOriginaluri = ScanByPhoneHelper.getInstance().getDocumentsUri().get(pagerPosition);
        // Insert "_copy" before the extension, e.g. /scans/page.jpg becomes /scans/page_copy.jpg
        // and page.png becomes page_copy.png; with none of the three extensions, the copy path
        // equals the original path.
        mUriCopy = new PATempImage();
        String copyPath = mOriginaluri.getImagePath().replace(".jpg","_copy.jpg");
        copyPath = copyPath.replace(".png","_copy.png");
        copyPath = copyPath.replace(".jpeg","_copy.jpeg");

        mUriCopy.setImagePath(copyPath);

        Log.e("URI", "DocumentEdit , orignal uri = " + mOriginaluri.getImagePath());
        Log.e("URI", "DocumentEdit , copy uri = " + mUriCopy.getImagePath());

        // The original is shown first; later edits replace the view's bitmap, and getBitmap reads
        // the current state back from the view.
        Partenamut.imageLoader.displayImage("file://" + mOriginaluri.getImagePath(), imageView);

        //**********************************
        // Save button
        //**********************************
        TextView saveTextview = (TextView) findViewById(R.id.document_edit_save_textview);
        saveTextview.setOnClickListener(this);
        // Only the Partena flavour turns the save text white; other flavours keep the layout's
        // colour.
        if (Partenamut.IS_PARTENA)
            saveTextview.setTextColor(Color.WHITE);

        //****************************************************************************
        // Cancel button, reloads the original file
        //****************************************************************************
        mCancelTextView = (TextView) findViewById(R.id.document_edit_cancel_textview);
        mCancelTextView.setOnClickListener(this);

        //*************************************************
        // Modify the brightness of the image
        //*************************************************
        configureImage(R.id.document_edit_brightness_imageview);

        //***********************************
        // Delete the image from the device
        //***********************************
        configureImage(R.id.document_edit_delete_imageview);

        //****************************************************************************
        // Rotate the image 90 degrees
        //****************************************************************************
        configureImage(R.id.document_edit_rotate_imageview);

        //******************************************************************************
        // Crop the image in {@link be.alrator.android.partenamut.activities.CropActivity}
        //******************************************************************************
        configureImage(R.id.document_edit_crop_imageview);
    }

    /**
     * Registers the activity as click listener for a tool icon and, only in the Partenamut
     * flavour, tints it with pa_text_dark; SRC_IN keeps the icon's alpha shape and replaces its
     * colours.
     */
    private void configureImage(int resId) {
        ImageView imageView = (ImageView) findViewById(resId);
        imageView.setOnClickListener(this);

        if (Partenamut.IS_PARTENAMUT) {
            //***************************
            // Partena Mut
            //***************************
            imageView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.pa_text_dark)
                                    , PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.document_edit_save_textview:
                sendAnalyticsEvent("save", "save_picture");
                saveImageThenQuit();
                break;
            case R.id.document_edit_cancel_textview:
                askCancelChanges(false);
                break;
            case R.id.document_edit_brightness_imageview:
                sendAnalyticsEvent("edit","shadow_picture");
                showBrightnessSeekBar();
                break;
            case R.id.document_edit_delete_imageview:
                deleteImage();
                break;
            case R.id.document_edit_rotate_imageview:
                rotateImage();
                sendAnalyticsEvent("edit","rotate_picture");
                break;
            case R.id.document_edit_crop_imageview:
                sendAnalyticsEvent("edit","crop_picture");
                cropImage();
                break;
        }
    }

    /**
     * Rotates the displayed bitmap 90 degrees counter-clockwise, shows it, writes it to the copy
     * file and makes it the new brightness base; a null view returns early, and a missing bitmap
     * makes createBitmap throw, leaving the edited state unchanged.
     */
    private void rotateImage() {
        if (imageView == null)
            return;

        Matrix matrix = new Matrix();
        matrix.postRotate(-90);

        try {
            Bitmap rotated = getBitmap();
            // Applying the matrix yields a new bitmap with its sides swapped, e.g. 1000x600
            // becomes 600x1000; the true flag filters the resampling.
            rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), matrix, true);

            imageView.setImageBitmap(rotated);

            saveChanges(rotated);
            mBitmap = rotated;

            postImageChanged();

        } catch(Exception e) {
            //Might happen if the Bitmap was not created
        }
    }

    /**
     * Returns null when the view holds no drawable or a drawable that is not a BitmapDrawable,
     * because the cast or the call then throws and is caught.
     */
    private Bitmap getBitmap() {
        Bitmap bitmap = null;
        try {
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            bitmap = drawable.getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Writes the current display to the copy file first, so the copy holds the latest edits when
     * CropActivity is given both the original and the copy; its result comes back through
     * onActivityResult under INTENT_CROP_IMAGE.
     */
    private void cropImage() {
        try {
            saveChanges(getBitmap());
            startActivityForResult(CropActivity.newIntent(this, mOriginaluri, mUriCopy), INTENT_CROP_IMAGE);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies contrast and brightness to a copy of the bitmap.
     */
    private Bitmap changeImageContrast(Bitmap src, float contrast, float brightness)
    {
        // ColorMatrix is 4x5 row-major: each of R, G and B becomes contrast times itself plus
        // brightness, and alpha is kept. With contrast 1 and brightness -55 (slider at 200), a red
        // value of 180 becomes 125; results are clamped to 0-255.
        ColorMatrix colorMatrix = new ColorMatrix(new float[] {contrast, 0, 0, 0, brightness, 0, contrast, 0, 0, brightness, 0, 0, contrast, 0, brightness, 0, 0, 0, 1, 0 });

        // Draws into a new bitmap of the same size and config, leaving src untouched so it can
        // stay the base for later changes.
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(src, 0, 0, paint);

        postImageChanged();

        return dest;

    }

    /**
     * Asks for confirmation before deleting. Yes removes both the original and the copy file,
     * returns ACTIVITY_RESULT_DOCUMENT_DELETED and closes the activity; No changes nothing beyond
     * tracking.
     */
    private void deleteImage() {
        GTMHelper.pushBothScreenStates(this, "gok-sbp-444-delete_picture");
        new MaterialDialog.Builder(this)
                .title(R.string.scan_dialog_edit_delete_warning_title)
                .content(R.string.scan_dialog_edit_delete_warning_message)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_CONFIRM, "delete_picture",
                                TealiumHelper.ATTR_DOCUMENT);
                        sendAnalyticsEvent("gok-sbp-444-delete_picture",
                                "confirm", "delete_picture_confirm");
                        if (mOriginaluri != null)
                            ScanByPhoneHelper.getInstance().deleteFile(mOriginaluri);

                        if (mUriCopy != null)
                            ScanByPhoneHelper.getInstance().deleteFile(mUriCopy);

                        setResult(ACTIVITY_RESULT_DOCUMENT_DELETED);

                        finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_CANCEL, "delete_picture",
                                TealiumHelper.ATTR_DOCUMENT);
                        sendAnalyticsEvent("gok-sbp-444-delete_picture", "cancel", "delete_picture_cancel");
                    }
                })
                .build()
                .show();
        // show() does not wait for an answer, so this screen and edit tracking run as soon as the
        // dialog opens, before either button is pressed.
        String screenName = "GOK - SBP - 4.4.4 - Delete picture";
        TealiumHelper.trackScreen(screenName, "gok-sbp-444-delete_picture",
                TealiumHelper.ENV_ACTION_CONFIRM,
                TealiumHelper.CAT_DOCUMENT);
        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_EDIT, "delete_picture",
                TealiumHelper.ATTR_DOCUMENT);
    }

    /**
     * Caches are cleared before writing because the saved file keeps the original's path, so a
     * cached image for that file URI would be stale. If getBitmap returns null, saveImage writes
     * nothing, but the copy is still deleted and the modified result still set.
     */
    private void saveImageThenQuit() {
        try {
			/*************************************************************************************
			 * Clear the image loader caches so the edited image is reloaded
			 *************************************************************************************/
            Partenamut.imageLoader.clearDiskCache();
            Partenamut.imageLoader.clearMemoryCache();

            //***************************************************
            // Overwrite the original file with the edited image
            //***************************************************
            saveChanges(getBitmap(), mOriginaluri);

            if (mUriCopy != null)
                ScanByPhoneHelper.getInstance().deleteFile(mUriCopy);

            setResult(ACTIVITY_RESULT_DOCUMENT_MODIFIED, new Intent());

            finish();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK crop is handled, and the cropped image is read from the copy path.
        // postImageChanged runs at once, but mBitmap is replaced only when the asynchronous load
        // completes, so a brightness change before then still uses the previous base.
        switch (requestCode) {
            case INTENT_CROP_IMAGE:
                if (resultCode == RESULT_OK) {
                    Partenamut.imageLoader.displayImage("file://" + mUriCopy.getImagePath(), imageView, new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);

                            mBitmap = loadedImage;
                        }
                    });
                    postImageChanged();
                }
                break;
        }
    }

    /**
     * Rotation, brightness and crop preparation go through this form and target the working copy;
     * only saveImageThenQuit targets the original.
     */
    protected void saveChanges(Bitmap bitmap) {
        saveChanges(bitmap, mUriCopy);
    }

    protected void saveChanges(Bitmap bitmap, PATempImage image) {
        // The path is passed as both source and new name, so saveImage writes to exactly that
        // path.
        saveImage(bitmap, image.getImagePath(), image.getImagePath());
    }

    /**
     * Adds nothing to the platform behaviour; cancelChanges calls super.finish() directly.
     */
    @Override
    public void finish() {

        super.finish();
    }

    /**
     * A null bitmap is a no-op. The format follows the output name: a path containing ".png" is
     * written as PNG, anything else as JPEG at quality 100. Exceptions are caught and printed, and
     * callers get no status back.
     */
    private void saveImage(Bitmap image, String imageFile, String imageNewName) {
        if (image == null) {
            return;
        }

        try {
			/***************************************************
			 * Use the new name for the output, if not used:
			 * 		use the original name
			 ***************************************************/
            String outputName;

            if (imageNewName != null) {
                outputName = imageNewName;
            } else {
                outputName = imageFile;
            }

            FileOutputStream fOut = new FileOutputStream(outputName);
            Boolean compressed;
            if (outputName.contains(".png")) {
                compressed = image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            } else {
                compressed = image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            }
            fOut.close();

            if (compressed) {
                Log.i("BitmapCompress", "true");
            } else {
                Log.e("BitmapCompress", "false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog's slider starts at the last chosen position and reports to this activity; only
     * onStopTrackingTouch acts, so the image updates when the slider is released, not while it is
     * dragged.
     */
    private void showBrightnessSeekBar() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.scan_edit_brightness_seekbar)
                .customView(R.layout.layout_dialog_brightness_progressbar, false)
                .build();

        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.brightness_seekbar);
        seekBar.setProgress(mBrightnessProgress);
        seekBar.setOnSeekBarChangeListener(this);

        try {
            //************************************************************************************
            // Showing the dialog may throw, failures are ignored
            //************************************************************************************
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            dialog.show();
        } catch(Exception e) {
            //Ignore
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Applies the offset progress minus 255 to the base bitmap, e.g. releasing at 300 adds 45 to
     * each RGB channel, then displays the result and saves it to the copy. The base is read from
     * the view only when none is set, and if there is still no bitmap the method returns before
     * the progress is stored.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //*********************************************
        // Check for the bitmap's existence.
        //*********************************************
        if (mBitmap == null) {
            mBitmap = getBitmap();
        }

        if (mBitmap == null) {
            return;
        }

        mBrightnessProgress = seekBar.getProgress();
        Bitmap modifiedBitmap = changeImageContrast(mBitmap, 1, mBrightnessProgress - 255);

        imageView.setImageBitmap(modifiedBitmap);

        saveChanges(modifiedBitmap);

        postImageChanged();
    }

    @Override
    public void onBackPressed() {
        // Leaves directly unless the image was edited and shouldAskToCancelChanges returns true;
        // in that case the cancel dialog opens with closeActivity set.
        if ((!mImageHasBeenEdited) || (mImageHasBeenEdited && !shouldAskToCancelChanges()))
            super.onBackPressed();
        else
            askCancelChanges(true);
    }

    /**
     * Subclasses can override this to skip the confirmation on Back; here it returns the edited
     * flag.
     */
    protected boolean shouldAskToCancelChanges() {
        return mImageHasBeenEdited;
    }

    /*********************************************************************
     * Asks confirmation before discarding the changes.
     * closeActivity: also close the DocumentEditActivity
     *********************************************************************/
    private void askCancelChanges(final boolean closeActivity) {
        // Only the positive button has an action; No just closes the dialog and keeps the edits.
        new MaterialDialog.Builder(this)
                .title(R.string.scan_dialog_edit_cancel_warning_title)
                .content(R.string.scan_dialog_edit_cancel_warning_message)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        cancelChanges(closeActivity);
                    }
                })
                .build()
                .show();
    }

    /*****************************************************************************************************
     * Cancel changes on the image, work on a copy have to delete it and keep on using the original file
     *****************************************************************************************************/
    private void cancelChanges(boolean closeActivity) {
        // Clearing mBitmap makes the next brightness change take its base from the reloaded
        // display. One still shown until the original is reloaded is not recycled.
        if(mBitmap != null && mBitmap != getBitmap())
            mBitmap.recycle();
        mBitmap = null;

        // When closing, the activity finishes, then the copy file is deleted and the static
        // reference cleared; otherwise the original is redisplayed and the edited state reset,
        // while the copy file stays on disk until the next edit overwrites it.
        if (closeActivity) {
            super.finish();
            if (mUriCopy != null) {
                ScanByPhoneHelper.getInstance().deleteFile(mUriCopy);
                mUriCopy = null;
            }
        } else {
            Partenamut.imageLoader.displayImage("file://" + mOriginaluri.getImagePath(), imageView);
            mImageHasBeenEdited = false;
            mCancelTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Send an Analytics Action Event
     * @param action
     */
    protected void sendAnalyticsEvent(String action, String label) {
        // Reports to three trackers: a TrackingHelper event under category "transaction" for this
        // screen, a GTM click with the label, and a Tealium edit event.
        TrackingHelper.sendEvent(this, ANALYTICS_SCREEN_NAME, new AnalyticsEvent("transaction", action, label));

        GTMHelper.pushClickEvent(this, label, mScreenName);

        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_EDIT, label, TealiumHelper.ATTR_DOCUMENT);
    }

    /**
     * This form reaches only TrackingHelper, with category "sending_documents" and the given
     * screen name.
     */
    protected void sendAnalyticsEvent(String screenName, String action, String label) {
        TrackingHelper.sendEvent(this, screenName, new AnalyticsEvent("sending_documents", action, label));
    }

    /**
     * Rotation, brightness changes, contrast processing and a successful crop all call this; it is
     * what enables the cancel button and the Back confirmation.
     */
    protected void postImageChanged() {
        mImageHasBeenEdited = true;
        mCancelTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu on this screen.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Screen tracking runs on every resume, including the return from CropActivity.
        trackScreen();
    }

    protected void trackScreen() {
        String screenName = "GOK - SBP - 4.4.3 - Edit Picture";
        TealiumHelper.trackScreen(screenName, ANALYTICS_SCREEN_NAME,
                TealiumHelper.ENV_WEBFORM,
                TealiumHelper.CAT_DOCUMENT);
    }
}
