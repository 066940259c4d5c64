/*
 * Screen that lets the user crop a scanned document image and keep the result. newIntent packs the
 * original and copy images as extras. initContent puts them into static fields of
 * DocumentEditActivity, loads the copy if there is one (otherwise the original) into a
 * CropImageView, and records the starting crop rectangle once the view has taken the bitmap.
 * hasChanged compares against that rectangle, so back and home ask for confirmation before an
 * altered crop is thrown away. Accepting passes the cropped bitmap to saveChanges, clears the
 * image loader caches and finishes with RESULT_OK.
 */
package be.alrator.android.partenamut.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.models.PATempImage;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.edmodo.cropper.CropImageView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class CropActivity extends DocumentEditActivity {

    public static final String EXTRA_ORIGINAL_URI = "originalUri";
    public static final String EXTRA_COPY_URI = "copyUri";
    private CropImageView mCropImageView;

    private RectF mOriginalCropRect;

    public static Intent newIntent(final Context context, @Nullable final PATempImage original, @Nullable final PATempImage copy) {
        final Intent intent = new Intent(context, CropActivity.class);

        // Each extra is added only when it is non-null, so initContent reads null for an image
        // that was not given.
        if (original != null) {
            intent.putExtra(EXTRA_ORIGINAL_URI, original);
        }
        if (copy != null) {
            intent.putExtra(EXTRA_COPY_URI, copy);
        }
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenName = "gok-sbp-442-crop_picture";
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_crop);

        getSupportActionBar().setTitle(R.string.scan_crop_document);

        mCropImageView = (CropImageView) findViewById(R.id.cropImageView);

        // These are static fields of DocumentEditActivity, so they are shared across instances
        // rather than held by this activity alone.
        DocumentEditActivity.mOriginaluri = getIntent().getParcelableExtra(EXTRA_ORIGINAL_URI);
        DocumentEditActivity.mUriCopy = getIntent().getParcelableExtra(EXTRA_COPY_URI);
        // Both caches are cleared so the image is decoded again from the file rather than served
        // from an earlier cached entry for the same path.
        Partenamut.imageLoader.clearDiskCache();
        Partenamut.imageLoader.clearMemoryCache();
        final PATempImage image = mUriCopy != null ? mUriCopy : mOriginaluri;

        // With neither extra present there is nothing to crop, so the screen closes at once.
        if (image == null) {
            finish();
            return;
        }
        final String originalUrl = "file://" + image.getImagePath();
        Partenamut.imageLoader.loadImage(originalUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                mCropImageView.setImageBitmap(loadedImage);
                // Posting delays the read until the view has handled the new bitmap, so the
                // recorded rectangle is the initial crop. Until the runnable runs,
                // mOriginalCropRect stays null.
                mCropImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        mOriginalCropRect = mCropImageView.getActualCropRect();
                    }
                });
            }
        });
    }





    /**
     * Returns false until the baseline rectangle exists, so pressing back or home before the image
     * has loaded leaves without asking. After that, any difference from the baseline counts as a
     * change.
     */
    private boolean hasChanged() {
        if (mOriginalCropRect != null) {
            final RectF currentCropRect = mCropImageView.getActualCropRect();
            return !mOriginalCropRect.equals(currentCropRect);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (hasChanged()) {
            askCancelChanges();
        } else {
            super.onBackPressed();

        }
    }



    /**
     * Confirming finishes the screen without saving. Cancelling only closes the dialog and keeps
     * the user on the crop screen.
     */
    private void askCancelChanges() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(R.string.scan_dialog_edit_cancel_warning_title)
                .content(R.string.scan_dialog_edit_cancel_warning_message)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)

                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        super.onPositive(dialog);
                        CropActivity.this.finish();
                    }

                });
        // The theme follows the build flag: light when IS_PARTENA is set, dark otherwise.
        final MaterialDialog.Builder themedBuilder = Partenamut.IS_PARTENA ? builder.theme(Theme.LIGHT) : builder.theme(Theme.DARK);
        // Errors from show() are swallowed, and in that case the back press has no visible effect.
        try {
            themedBuilder.build().show();
        } catch (final Exception ex) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_crop, menu);

        // Tint the accept icon
        final MenuItem doneItem = menu.findItem(R.id.action_accept_crop);

        // mutate gives this menu item its own drawable, so the tint does not spread to other
        // places that use the same icon resource.
        final Drawable icon = doneItem.getIcon().mutate();
        int color = getResources().getColor(Partenamut.IS_PARTENAMUT ? R.color.pa_text_dark : R.color.white);
        icon.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        doneItem.setIcon(icon);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == R.id.action_accept_crop) {
            performCrop();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Home with no change falls through to the superclass handling.
            if (hasChanged()) {
                askCancelChanges();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void performCrop() {
        final Bitmap croppedImage = mCropImageView.getCroppedImage();

        // A null crop is not saved, but the screen still reports RESULT_OK and finishes.
        if (croppedImage != null) {
            saveChanges(croppedImage);
        }
        // The caches are cleared again so images loaded after this screen are decoded afresh
        // instead of coming from entries made before the crop.
        Partenamut.imageLoader.clearDiskCache();
        Partenamut.imageLoader.clearMemoryCache();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected int getActionBarArrowColor() {
        return getResources().getColor(R.color.pa_text_dark);
    }

    @Override
    protected void trackScreen() {
        TealiumHelper.trackScreen("GOK - SBP - 4.4.2 - Crop Picture ", "gok-sbp-442-crop_picture", TealiumHelper.ENV_WEBFORM, TealiumHelper.CAT_DOCUMENT);
    }

    /**
     * Returns false. This screen handles its own prompt through hasChanged and askCancelChanges.
     */
    @Override
    protected boolean shouldAskToCancelChanges() {
        return false;
    }
}
