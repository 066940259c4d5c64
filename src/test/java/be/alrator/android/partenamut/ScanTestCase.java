/*
 * Shared helpers for the scan-by-phone wizard tests, built on AppTestCase's login, open, page and
 * waitFor. openWizard or openWizardAlone logs in and sets main. reopenWizard then taps the account
 * page's scan button and sets scan, which every other helper reads, so one of these must run
 * first. Steps are reached through the pager adapter by index (0 types, 1 members, 2 form, 3
 * pages, 4 review), and toForm, toScanStep and toReview chain them in that order. Background work
 * is driven by idling the Robolectric main looper or by waitFor polls, and dialogs are read as
 * ShadowDialog's latest dialog.
 */
package be.alrator.android.partenamut;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import be.alrator.android.partenamut.activities.ScanByPhoneActivity;
import be.alrator.android.partenamut.adapters.ScanByPhonePagerAdapter;
import be.alrator.android.partenamut.fragments.main.MyAccountFragment;
import be.alrator.android.partenamut.fragments.scan_by_phone.ScanByPhoneFragmentStepAdvantageMessage;
import be.alrator.android.partenamut.fragments.scan_by_phone.ScanByPhoneFragmentViewPagerAdvantage;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/**
 * The user's moves in the scan-by-phone wizard: open it from the account menu, tap through the
 * steps, fill the form, add pages the way the scanner answers.
 */
public abstract class ScanTestCase extends AppTestCase {

    /**
     * Type labels exactly as the list shows them. chooseType matches them with equals on each
     * item's text, so accents and case must be exact.
     */
    public static final String TRANSPORT = "Transport de malade";
    public static final String PSY = "Séances de psychologie";
    public static final String SPORT = "Affiliation à un club de sport";

    /**
     * Set by openWizard or openWizardAlone; reopenWizard uses it to find the account page.
     */
    protected MainPagerActivity main;
    /**
     * The wizard under test. It is replaced on each reopenWizard, and every step, dialog and
     * intent helper reads it.
     */
    protected ScanByPhoneActivity scan;

    /** Logs the family in and opens the wizard with the account menu's scan button. */
    protected ScanByPhoneActivity openWizard() {
        main = login();
        return reopenWizard();
    }

    /** Logs a member with one dossier in (Martine Claes) and opens the wizard. */
    protected ScanByPhoneActivity openWizardAlone() {
        main = typeLogin("64082521250", "zonneschijn16");
        // Waits until page 0 is the account fragment, because reopenWizard taps a button on that
        // fragment.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(main, 0) instanceof MyAccountFragment;
            }
        });
        return reopenWizard();
    }

    protected ScanByPhoneActivity reopenWizard() {
        page(main, 0).getView().findViewById(R.id.myaccount_scan_documents_button).performClick();
        // The scan button starts the wizard from main, and the intent recorded on main's shadow
        // opens it here.
        scan = open(ScanByPhoneActivity.class, shadowOf(main).getNextStartedActivity());
        return scan;
    }

    protected void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        // Moves the main looper clock forward by the given time and runs what falls due, for work
        // posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected int currentStep() {
        return scan.getViewpager().getCurrentItem();
    }

    protected View step(int index) {
        // Looks the fragment up by index in the wizard's adapter rather than taking the pager's
        // current item, so any step can be inspected.
        return ((ScanByPhonePagerAdapter) scan.getViewpager().getAdapter()).getFragmentAtIndex(index).getView();
    }

    protected ScanByPhoneFragmentViewPagerAdvantage advantage() {
        // The step 0 fragment. chooseType searches its child fragments for the required documents
        // page.
        return (ScanByPhoneFragmentViewPagerAdvantage) ((ScanByPhonePagerAdapter) scan.getViewpager().getAdapter()).getFragmentAtIndex(0);
    }

    /** The benefit types' list, once the server's answer is shown. */
    protected ListView types() {
        final ListView list = (ListView) step(0).findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list counts as ready only when it has at least one item and the progress
                // view is gone. Either check alone could pass while the server's answer is still
                // being shown.
                return list.getAdapter().getCount() > 0 && step(0).findViewById(android.R.id.progress).getVisibility() == View.GONE;
            }
        });
        return list;
    }

    /** Taps the type with that label; returns the required documents page. */
    protected View chooseType(String label) {
        ListView list = types();
        // Clicks every item whose text matches, without stopping at the first. A label that is not
        // in the list clicks nothing, and the search below then fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(label)) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        // After the click, the required documents page is a child fragment of step 0. If none is
        // found, the test fails with an AssertionError.
        for (Fragment f : advantage().getChildFragmentManager().getFragments()) {
            if (f instanceof ScanByPhoneFragmentStepAdvantageMessage) {
                return f.getView();
            }
        }
        throw new AssertionError("no required documents page");
    }

    /** Taps the member in the member step's list and waits for the eligibility answer. */
    protected void chooseMember(String name) {
        ListView list = (ListView) step(1).findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends when the wizard reaches step 2 or when a scan dialog opens, so a
                // refused member also ends it.
                return currentStep() == 2 || scanDialogShowing();
            }
        });
    }

    /** Type, its required documents, then the member: the family's way to the form. */
    protected View toForm(String type, String member) {
        // The required documents page's Next leads to the member step. Idling lets that switch run
        // before the member list is read.
        chooseType(type).findViewById(R.id.next_button).performClick();
        idle();
        chooseMember(member);
        return step(2);
    }

    protected List<EditText> fields(View root) {
        List<EditText> found = new ArrayList<>();
        collect(root, found);
        return found;
    }

    /**
     * Depth-first walk in layout order. EditTexts are added and not searched further; other view
     * groups are walked child by child.
     */
    private void collect(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The family's way to the pages step, with a care row for Anne. */
    protected View toScanStep() {
        // A care date 20 days ago and an amount of 10,5, written with a comma the way the user
        // types it.
        View form = toForm(PSY, "Anne Lambert");
        fillCare(form, 20, "10,5");
        formNext(form);
        return step(3);
    }

    /** Adds the pages on the pages step, then taps Next; returns the review step. */
    protected View toReview(File... pages) {
        // Each page goes through the whole add-page flow before Next on step 3 leads to step 4.
        for (File page : pages) {
            addPage(step(3), page);
        }
        step(3).findViewById(R.id.scan_next_button).performClick();
        idle();
        return step(4);
    }

    /** What a new process starts with: no helper in memory, nothing cached by greenDAO. */
    protected void restartProcess() throws Exception {
        // Sets ScanByPhoneHelper's private static instance field to null by reflection, as a fresh
        // process would have it. Clearing the greenDAO session then drops its cached entities.
        Field instance = ScanByPhoneHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Partenamut.daoSession.clear();
    }

    /** The texts of a layout's text views, in order. */
    protected List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        // EditText and Button are TextViews too, so their texts are collected as well. Groups are
        // walked in child order, so the list follows the layout.
        if (root instanceof TextView) {
            found.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** The form's fields whose hint is the given string. */
    protected List<EditText> fields(View root, int hint) {
        List<EditText> found = new ArrayList<>();
        for (EditText field : fields(root)) {
            // Compares each hint with the given resource resolved through the wizard, so it
            // matches in the wizard's language. Fields without a hint are skipped.
            if (field.getHint() != null && field.getHint().toString().equals(scan.getString(hint))) {
                found.add(field);
            }
        }
        return found;
    }

    /** Taps a date field and sets the picker to that many days ago. */
    protected void pickDate(EditText field, int daysAgo) {
        // The field is touched with a single ACTION_UP event, and the picker it opens is taken as
        // the latest dialog.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls across months and years. For example, 20 days back from the 25th
        // gives the 5th of the same month.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The Type 2 form with one care row: a date and an amount, then Next. */
    protected void fillCare(View form, int daysAgo, String amount) {
        // Takes the first date field and the first amount field found by hint, so only the form's
        // first care row is filled.
        pickDate(fields(form, R.string.scan_forms_date).get(0), daysAgo);
        fields(form, R.string.scan_forms_amount).get(0).setText(amount);
    }

    protected void formNext(View form) {
        form.findViewById(R.id.forms_next_button).performClick();
        // Lets 1.5 seconds of looper time pass, for the delayed work that follows Next.
        idleFor(1500);
    }

    /** The text of the form's error dialog, or null when none shows. */
    protected String errorShown() {
        // Returns null when no scan dialog shows. Otherwise the dialog is dismissed before its
        // text is read, so later checks no longer see it as showing.
        if (!scanDialogShowing()) {
            return null;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.dialog_custom_message)).getText().toString();
    }

    /** Waits for the scan dialog (info or error) and returns its message. */
    protected String waitForError() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanDialogShowing();
            }
        });
        return errorShown();
    }

    protected boolean scanDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only dialogs that contain the custom message view count, so date pickers and list
        // dialogs are never taken for the scan dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_custom_message) != null;
    }

    /** A JPEG picture in the app's files, as the scanner leaves one. */
    protected File picture(String name, int width, int height) throws IOException {
        File file = new File(app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A plain grey bitmap compressed at quality 90 gives a real, decodable JPEG of the chosen
        // size.
        bitmap.eraseColor(Color.rgb(120, 130, 140));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * On the scan step: taps "add a page", picks the camera, grants the permission when asked, and
     * answers the scanner with the file. Returns the edit screen's intent that follows.
     */
    protected Intent addPage(View scanStep, File file) {
        scanStep.findViewById(R.id.documents_add_page_button).performClick();
        ListView sources = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 is the camera. The item's view is built from the adapter so the click has a view
        // to pass along.
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
        idle();
        Intent scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        // A recorded intent without a component is the permission request, not the scanner. That
        // is why the permission is granted and the scanner intent read again.
        if (scanner.getComponent() == null) {
            // The permission request: the user allows it.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            scan.onRequestPermissionsResult(shadowOf(scan).getLastRequestedPermission().requestCode,
                    new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
            scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        }
        // Answers the scanner with the file's Uri in scannedResult, then idles so the wizard
        // handles the result.
        shadowOf(scan).receiveResult(scanner, android.app.Activity.RESULT_OK,
                new Intent().putExtra("scannedResult", Uri.fromFile(file)));
        idle();
        // The intent started after the scan result, which is the edit screen this method returns.
        return shadowOf(scan).getNextStartedActivityForResult().intent;
    }

    protected PASharedPrefs prefs() {
        return PASharedPrefs.getInstance();
    }
}
