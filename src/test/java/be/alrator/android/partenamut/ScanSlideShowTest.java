/*
 * Drives the scan wizard's two slideshows under Robolectric. The first is the intro, which the
 * wizard starts as a SlidesShowActivity when it opens. The second is the tips, which start when
 * Next is tapped on the form. Each test reaches the wizard through the ScanTestCase helpers, takes
 * the started intent from the scan activity's shadow, opens the slideshow from it and clicks
 * through its slides via currentSlide. It then checks the stored preference that turns the
 * slideshow off. Finally it reopens or re-advances the wizard to prove that no second slideshow
 * starts.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import be.alrator.android.partenamut.activities.SlidesShowActivity;

import com.scanlibrary.ScanActivity;

import org.junit.Test;

/**
 * The intro slideshow on the wizard's first opening, the tips before the first page, and the
 * tips' camera or library choice.
 */
public class ScanSlideShowTest extends ScanTestCase {

    /**
     * Returns the view of the slide on screen. Asking the adapter to instantiate the current
     * position gives the fragment shown there, so clicks reach the slide the user sees and not a
     * neighbour the pager keeps alive.
     */
    private View currentSlide(SlidesShowActivity show) {
        ViewPager pager = show.getViewPager();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    @Test
    public void theIntroShowsOnTheFirstOpeningOnly() {
        openWizard();
        Intent intent = shadowOf(scan).getNextStartedActivity();
        assertEquals(SlidesShowActivity.TYPE_INTRO_SCAN_BY_PHONE, intent.getIntExtra("type", -1));
        SlidesShowActivity intro = open(SlidesShowActivity.class, intent);

        // Three clicks on the action button move from slide 0 to slide 3. The check after the loop
        // pins that count, so the fourth click, on the last slide, is the one that closes the
        // show.
        for (int slide = 0; slide < 3; slide++) {
            currentSlide(intro).findViewById(R.id.slideshow_action_button).performClick();
        }
        assertEquals(3, intro.getViewPager().getCurrentItem());
        currentSlide(intro).findViewById(R.id.slideshow_action_button).performClick();

        assertTrue(intro.isFinishing());
        assertFalse(prefs().getShouldShowScanIntroSlideShow());
        // Finishing the wizard and opening it again from the account menu tests the stored flag:
        // with the flag off, no slideshow intent is started.
        scan.finish();
        reopenWizard();
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void theTipsShowBeforeTheFirstPageAndTheirChoiceOpensTheLibrary() {
        openWizard();
        View form = toForm(PSY, "Anne Lambert");
        fillCare(form, 20, "10,5");
        // Drops the intents started while reaching the form, so the next read returns only what
        // Next starts.
        shadowOf(scan).clearNextStartedActivities();
        formNext(form);
        Intent intent = shadowOf(scan).getNextStartedActivity();
        assertEquals(SlidesShowActivity.class.getName(), intent.getComponent().getClassName());
        // The wizard already stands on step 3 while the tips open, so the tips come before the
        // pages step rather than replacing it.
        assertEquals(3, currentStep());
        SlidesShowActivity tips = open(SlidesShowActivity.class, intent);
        // The close icon is hidden, so the tips can only be left through their buttons.
        assertEquals(View.GONE, tips.findViewById(R.id.close_imageview).getVisibility());

        // Six clicks on the library button walk through the slides. The seventh click, on the last
        // slide, ends the show and chooses the library. The three seconds of looper time then let
        // the delayed work after closing run.
        for (int slide = 0; slide < 6; slide++) {
            currentSlide(tips).findViewById(R.id.slideshow_library_button).performClick();
        }
        currentSlide(tips).findViewById(R.id.slideshow_library_button).performClick();
        idleFor(3000);

        assertTrue(tips.isFinishing());
        assertFalse(prefs().getShouldShowScanSlideShow());
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(scan).getLastRequestedPermission().requestedPermissions);
        // Consumes the intent recorded for the permission request, so the next read returns the
        // scanner's intent.
        shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        scan.onRequestPermissionsResult(shadowOf(scan).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scanner.getComponent().getClassName());
        // The library choice reaches the scanner with chooserType 1.
        assertEquals(1, scanner.getIntExtra("chooserType", -1));

        // Going back and tapping Next on the same form must land on step 3 again without starting
        // the tips, because their flag was cleared.
        scan.onBackPressed();
        idle();
        shadowOf(scan).clearNextStartedActivities();
        formNext(form);
        assertEquals(3, currentStep());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }
}
