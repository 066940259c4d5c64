/*
 * Checks the pages step of the wizard and the DocumentEditActivity page editor, with native
 * graphics so bitmaps are really decoded, rotated and written. Pages are JPEG files from picture,
 * added through addPage or through a scanner result, and the editor is opened with the intent the
 * wizard started. Edits go to a copy file beside the page in the files directory; saving writes
 * the copy over the page and removes it, while cancelling leaves the page bytes unchanged. Results
 * are read from the files on disk (sizes through ImageIO), from this process's open descriptors,
 * and from the DAO tables and ScanByPhoneHelper.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import be.alrator.android.partenamut.activities.CropActivity;
import be.alrator.android.partenamut.activities.DocumentEditActivity;
import be.alrator.android.partenamut.adapters.ScanByPhonePagerAdapter;
import be.alrator.android.partenamut.util.PADialogUtils;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;
import be.alrator.android.partenamut.views.PAScanByPhoneDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.scanlibrary.ScanActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The pages step and the page editor: add a page through the scanner, rotate, brighten, crop,
 * save, cancel and delete it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanByPhonePagesTest extends ScanTestCase {

    /**
     * Returns the editor only once its main ImageView shows a drawable, so the tests act on a
     * loaded page.
     */
    private DocumentEditActivity edit(Intent intent) {
        final DocumentEditActivity editor = open(DocumentEditActivity.class, intent);
        waitFor(() -> ((ImageView) editor.findViewById(R.id.document_edit_main_imageview)).getDrawable() != null);
        return editor;
    }

    /**
     * Confirms the latest MaterialDialog with its positive button, then lets the queued work run.
     */
    private void yes() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /**
     * Reads the file through ImageIO, apart from Android, and returns width then height; a 40 by
     * 60 page rotated once reads back as 60 by 40. ImageIO.read returns null for a file it cannot
     * decode, which then fails here with a NullPointerException.
     */
    private int[] size(File file) throws IOException {
        BufferedImage image = ImageIO.read(file);
        return new int[] {image.getWidth(), image.getHeight()};
    }

    /** How many of this process's open file descriptors point at the file. */
    private long openDescriptors(File file) throws IOException {
        // The real path resolves symbolic links, so it matches what the descriptor links point at.
        Path real = file.toPath().toRealPath();
        // Each entry of /proc/self/fd, which exists on Linux, is a link to the file that
        // descriptor has open.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(real);
                } catch (IOException e) {
                    // A descriptor closed while listing, or an entry that is not a link, is not
                    // counted.
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void aPageFromTheCameraJoinsThePagesAfterThePermission() throws Exception {
        openWizard();
        View pages = toScanStep();
        // Next is hidden until the first page is added, and visible after it.
        assertEquals(View.GONE, pages.findViewById(R.id.scan_next_button).getVisibility());

        pages.findViewById(R.id.documents_add_page_button).performClick();
        ListView sources = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the source list is the camera, which asks for the CAMERA permission first.
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
        idle();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(scan).getLastRequestedPermission().requestedPermissions);
        // Whatever was started before the grant is taken off the queue, so the intent read next is
        // the one started once the permission result arrives.
        shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission result is delivered by hand with the request code the activity used,
        // since granting alone does not call it back.
        scan.onRequestPermissionsResult(shadowOf(scan).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scanner.getComponent().getClassName());
        // Both camera paths in this file send chooserType 0.
        assertEquals(0, scanner.getIntExtra("chooserType", -1));

        File page = picture("page1.jpg", 40, 60);
        // The scanner returns the page as a file Uri under "scannedResult"; the wizard stores it
        // and opens the editor at position 0.
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("scannedResult", Uri.fromFile(page)));
        idle();

        Intent editor = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(DocumentEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(0, editor.getIntExtra("pagerPosition", -1));
        assertEquals(1, ((ViewPager) pages.findViewById(R.id.documents_viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, pages.findViewById(R.id.scan_next_button).getVisibility());
        // The PATempImage row keeps the file's path, not the Uri.
        assertEquals(page.getPath(), Partenamut.daoSession.getPATempImageDao().loadAll().get(0).getImagePath());
    }

    @Test
    public void aRotatedPageIsWrittenOverItsFileOnSave() throws Exception {
        openWizard();
        File page = picture("page1.jpg", 40, 60);
        DocumentEditActivity editor = edit(addPage(toScanStep(), page));

        editor.findViewById(R.id.document_edit_rotate_imageview).performClick();
        assertTrue(editor.findViewById(R.id.document_edit_cancel_textview).isShown());
        // The edit wrote the copy file, and no stream on it may stay open before saving replaces
        // the page.
        assertEquals(0, openDescriptors(new File(app.getFilesDir(), "page1_copy.jpg")));
        editor.findViewById(R.id.document_edit_save_textview).performClick();
        // Saving must close the page file after writing it.
        assertEquals(0, openDescriptors(page));

        assertEquals(DocumentEditActivity.ACTIVITY_RESULT_DOCUMENT_MODIFIED, shadowOf(editor).getResultCode());
        // One rotation swaps 40 by 60 into 60 by 40.
        assertArrayEquals(new int[] {60, 40}, size(page));
        // The copy is removed once its content is written over the page.
        assertFalse(new File(app.getFilesDir(), "page1_copy.jpg").exists());
    }

    @Test
    public void aBrightenedAndRotatedPageCancelledKeepsItsFile() throws Exception {
        openWizard();
        File page = picture("page1.jpg", 40, 60);
        byte[] before = Files.readAllBytes(page.toPath());
        DocumentEditActivity editor = edit(addPage(toScanStep(), page));

        editor.findViewById(R.id.document_edit_brightness_imageview).performClick();
        SeekBar bar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.brightness_seekbar);
        bar.setProgress(400);
        // setProgress does not go through a touch, so onStopTrackingTouch is called directly; the
        // brightened copy file exists afterwards.
        editor.onStopTrackingTouch(bar);
        assertTrue(new File(app.getFilesDir(), "page1_copy.jpg").exists());
        editor.findViewById(R.id.document_edit_rotate_imageview).performClick();
        editor.findViewById(R.id.document_edit_cancel_textview).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Shown until the original is loaded again, so it must still draw.
        ImageView image = (ImageView) editor.findViewById(R.id.document_edit_main_imageview);
        assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
        // Drawing a recycled bitmap onto a canvas throws, so this shows the shown bitmap is still
        // usable.
        image.draw(new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
        // A width of 40 shows the unrotated original is back in place of the 60-wide edited
        // bitmap.
        waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);

        // With nothing left to cancel, back finishes the editor at once, and the page bytes equal
        // those read before editing.
        assertFalse(editor.findViewById(R.id.document_edit_cancel_textview).isShown());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertArrayEquals(before, Files.readAllBytes(page.toPath()));
    }

    @Test
    public void aCroppedPageCanStillBeDeletedWithItsFileAndRow() throws Exception {
        openWizard();
        File page = picture("page1.jpg", 40, 60);
        DocumentEditActivity editor = edit(addPage(toScanStep(), page));

        editor.findViewById(R.id.document_edit_crop_imageview).performClick();
        // The crop runs in its own CropActivity from the intent the editor started, and its OK
        // result is handed back to the editor by hand with no data.
        Intent cropIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        final CropActivity crop = open(CropActivity.class, cropIntent);
        // The crop view has no width until it is laid out, so the accept action waits for it.
        waitFor(() -> crop.findViewById(R.id.cropImageView).getWidth() > 0);
        shadowOf(crop).clickMenuItem(R.id.action_accept_crop);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(editor).receiveResult(cropIntent, Activity.RESULT_OK, null);
        idle();

        // Deleting after a crop must still remove the page file, its PATempImage row and its entry
        // in the helper's list.
        editor.findViewById(R.id.document_edit_delete_imageview).performClick();
        yes();

        assertEquals(DocumentEditActivity.ACTIVITY_RESULT_DOCUMENT_DELETED, shadowOf(editor).getResultCode());
        assertFalse(page.exists());
        assertTrue(ScanByPhoneHelper.getInstance().getDocumentsUri().isEmpty());
        assertEquals(0, Partenamut.daoSession.getPATempImageDao().count());
    }

    @Test
    public void theTipsChooserShownAgainStillStartsTheCamera() throws Exception {
        openWizard();
        toScanStep();
        // The tips dialog is taken for the fragment at index 3, the pages step; showing, hiding
        // and showing again checks that its buttons still work on a dialog reused after hide.
        PAScanByPhoneDialog chooser = PADialogUtils.getStepScanDialog(((ScanByPhonePagerAdapter) scan.getViewpager().getAdapter()).getFragmentAtIndex(3));
        chooser.show();
        chooser.hide();
        chooser.show();
        assertTrue(chooser.isShowing());

        // The camera button, then the library button, are the last two of the dialog's root.
        ViewGroup buttons = (ViewGroup) chooser.findViewById(R.id.dialog_root);
        // The click starts the scanner with chooserType 0 and dismisses the chooser.
        buttons.getChildAt(buttons.getChildCount() - 2).performClick();
        Intent scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(0, scanner.getIntExtra("chooserType", -1));
        assertFalse(chooser.isShowing());
    }
}
