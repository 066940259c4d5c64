/*
 * Drives the launch path as the launcher does: the package manager's launch intent is turned into
 * an activity, and each activity it starts is built in turn until one starts nothing; that last
 * activity is the one the user would see. Before each test, all stored preferences are cleared, so
 * the language the base class stored is gone and the first-start choice runs again. One test fixes
 * a device language that the app keeps without asking; another fixes one that makes it show the
 * language picker.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import be.alrator.android.partenamut.util.PASharedPrefs;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as its host does it. The start command of the README runs start(): the
 * Partenamut application from the manifest, its launcher activity and the activities it opens, with
 * the stand-in backend up; it prints the resumed activity and writes its window to
 * target/start.png. -Dstart.language=de starts it with another device language.
 */
public class AppStartTest extends AppTestCase {

    @Before
    public void firstStart() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        String language = System.getProperty("start.language");
        if (language != null) {
            // A qualifier string with only a language changes the locale used for resource lookups
            // for the rest of this test.
            RuntimeEnvironment.setQualifiers(language);
        }
    }

    /**
     * Launches the manifest's launcher, then each activity it starts, as the system would.
     */
    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity resumed = null;
        // Each step sets up one activity, idles the main looper so posted work and its started
        // intents are recorded, then takes the next intent; the loop ends at the first activity
        // that starts nothing.
        while (intent != null) {
            try {
                // The class is found by name because the intent only names its component;
                // asSubclass throws ClassCastException if that class is not an Activity.
                resumed = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(resumed).getNextStartedActivity();
        }
        return resumed;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        Activity resumed = launch();
        System.out.println("Resumed activity: " + resumed.getClass().getName() + " \"" + resumed.getTitle() + "\"");

        View window = resumed.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must exist or
        // the stream throws FileNotFoundException.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + png.getPath());
        // A non-empty file is the only check; what the picture shows is not asserted.
        assertTrue(png.length() > 0);
    }

    @Test
    @Config(qualifiers = "fr")
    public void aDeviceLanguageOfTheAppIsKeptWithoutAsking() {
        // With French as the device language, launch runs to the dashboard with no picker in
        // between.
        Activity resumed = launch();

        assertTrue(resumed instanceof DashboardActivity);
        assertEquals("fr", PASharedPrefs.getInstance().getPreferredLanguage());
    }

    @Test
    @Config(qualifiers = "de")
    public void anotherDeviceLanguageIsAskedOnceAndKept() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The picker is built directly so its buttons can be checked before any choice is made;
        // launch() would return the same activity.
        MainActivity picker = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.main_french_button).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.main_english_button).getVisibility());
        // Nothing is started yet: the picker waits for a tap.
        assertNull(shadowOf(picker).getNextStartedActivity());

        picker.findViewById(R.id.main_nederlands_button).performClick();

        assertEquals("nl", PASharedPrefs.getInstance().getPreferredLanguage());
        assertEquals(DashboardActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());
        // A second launch goes straight to the dashboard because the choice is now stored.
        assertTrue(launch() instanceof DashboardActivity);
    }
}
