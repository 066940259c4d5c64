/*
 * Shared JUnit base run under Robolectric. Before each test it starts the BackendServer once per
 * class loader, points ApiRetriever at it through a system property, and uses reflection to null
 * the app's static singletons and clear its static caches, so no state carries from one test to
 * the next. It then rebuilds the preference helpers on this test's Application and stores English
 * as the preferred language, so screens open past the first-start picker. The helpers act as a
 * user would and wait for asynchronous results by idling the main looper in a polling loop;
 * subclasses combine open, typeLogin or login, and page to reach a screen.
 */
package be.alrator.android.partenamut;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import be.alrator.android.partenamut.adapters.MainPagerAdapter;
import be.alrator.android.partenamut.domain.Refund;
import be.alrator.android.partenamut.fragments.main.MyAccountFragment;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.PrefsHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;
import standin.BackendServer;

/**
 * Base of the app's tests: a fresh process state for each test (Robolectric keeps the app's
 * static singletons between tests), the stand-in backend reached through the app's server setting,
 * and the user's moves (open a screen, log in, wait for the answers).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Credentials of a family titular account known to the test server, used by login() and by
     * subclasses that check what it shows.
     */
    public static final String FAMILY_LOGIN = "78041213705";
    public static final String FAMILY_PASSWORD = "Zomer2024!";

    /**
     * Static, so one server serves every test in this class loader; it is started lazily here and
     * never stopped.
     */
    protected static BackendServer server;
    protected Application app;

    @Before
    public void resetProcessState() throws Exception {
        if (server == null) {
            server = BackendServer.start();
        }
        // Set each time: a test class in another Robolectric sandbox has its own server.
        System.setProperty(ApiRetriever.SERVER_PROPERTY, server.url());
        // Each row is a class name followed by the static fields to set to null, so the next
        // getInstance or getDefault builds a new object; PASharedPrefs has both of its listed
        // fields nulled.
        String[][] singletons = {
                {"be.alrator.android.partenamut.PartenamutParams", "instance"},
                {"be.alrator.android.partenamut.util.PASharedPrefs", "instance", "mSharedPreferences"},
                {"be.alrator.android.partenamut.util.PrefsHelper", "instance"},
                {"be.alrator.android.partenamut.util.ScanByPhoneHelper", "instance"},
                {"be.alrator.android.partenamut.managers.ServiceCenterAvailabilityManager", "instance"},
                {"be.alrator.android.partenamut.network.ApiRetriever", "instance"},
                {"be.alrator.android.partenamut.network.KsoapClient", "instance"},
                {"de.greenrobot.event.EventBus", "defaultInstance"},
        };
        for (String[] singleton : singletons) {
            for (int i = 1; i < singleton.length; i++) {
                // A renamed class or field makes forName or getDeclaredField throw, so setup fails
                // before the test runs instead of leaving old state in place.
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // Static collections outside the singletons are reset as well: the first two get new empty
        // lists, and the two code tables go back to null.
        PartenamutParams.familyRefIds = new ArrayList<>();
        PartenamutParams.hospitaliaChapterCodes = new ArrayList<>();
        PartenamutParams.productCodes = null;
        PartenamutParams.insuranceTypesValuesCodes = null;
        Partenamut.isUserAuthToNotificare = false;
        // The Refund lookup maps are cleared in place rather than replaced.
        Refund.CARE_PROVIDERS_MAP.clear();
        Refund.INSURANCES_SUMMARIES.clear();
        Refund.SERVICE_NOMENCLATURES_NAMES.clear();
        Refund.CARE_RECEIVERS_MAP.clear();
        app = RuntimeEnvironment.getApplication();
        // What Partenamut.onCreate set up, on this test's application.
        PASharedPrefs.getInstance(app);
        // Placed after the reset, so the helper starts from its nulled instance together with this
        // test's application.
        PrefsHelper.getPrefs(app);
        // The language that MainActivity stores on the first start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PreferredLanguage", "en").commit();
    }

    /**
     * Runs the main looper until the condition holds; background work (HTTP, AsyncTask) goes on
     * meanwhile.
     */
    protected void waitFor(Callable<Boolean> condition) {
        // Allows 20 seconds of wall-clock time; each round idles the main looper, checks the
        // condition, then sleeps 20 ms so that OkHttp and AsyncTask threads can progress.
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < deadline) {
                // Idling runs on the test thread the callbacks that background threads posted to
                // the main looper, so a condition can only turn true here.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupt during the sleep, fails the test as
            // an AssertionError.
            throw new AssertionError(e);
        }
        fail("Timed out");
    }

    /** What the server received after the first {@code from} requests, read from one copy as more may arrive. */
    protected static List<BackendServer.Recorded> requestsSince(int from) {
        List<BackendServer.Recorded> all = server.requests();
        // A from equal to the size gives an empty list, and a larger one throws
        // IndexOutOfBoundsException; example: 5 requests recorded before a tap, then
        // requestsSince(5) lists only the requests that came after it.
        return all.subList(from, all.size());
    }

    protected <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        // setup takes the activity through create, start and resume, and makes it visible.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Idling afterwards runs what the activity posted while starting, before the caller looks
        // at it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected Fragment page(MainPagerActivity activity, int index) {
        // Assumes the pager's adapter is a MainPagerAdapter; the fragment at an index can change,
        // which is why login() polls page 0 until it becomes the account menu.
        return ((MainPagerAdapter) activity.getViewPager().getAdapter()).getFragmentAtIndex(index);
    }

    /**
     * Types the login and password on the main tabs' login page and taps the login button.
     */
    protected MainPagerActivity typeLogin(String login, String password) {
        // Tab 0 is the page holding the login fields.
        MainPagerActivity activity = open(MainPagerActivity.class, MainPagerActivity.newIntent(app, 0));
        View page = page(activity, 0).getView();
        ((EditText) page.findViewById(R.id.login_edittext_username)).setText(login);
        ((EditText) page.findViewById(R.id.login_edittext_password)).setText(password);
        // Returns right after the click; the login request runs in the background, so callers must
        // wait for its result.
        page.findViewById(R.id.login_login_button).performClick();
        return activity;
    }

    /**
     * Logs the family's titular in through the login screen; returns once page 0 is the account
     * menu.
     */
    protected MainPagerActivity login() {
        final MainPagerActivity activity = typeLogin(FAMILY_LOGIN, FAMILY_PASSWORD);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(activity, 0) instanceof MyAccountFragment;
            }
        });
        return activity;
    }

    /**
     * Logs the family's titular in, taps a button of the account menu and returns what it starts.
     */
    protected Intent tapInAccountMenu(int button) {
        // Unlike a single login followed by several taps, each call logs in again on a new
        // MainPagerActivity.
        MainPagerActivity activity = login();
        page(activity, 0).getView().findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The texts shown in a view and its children, each in brackets, line breaks as "|".
     */
    protected static String shownText(View view) {
        StringBuilder text = new StringBuilder();
        // isShown is false when this view or any of its ancestors is not visible, so hidden texts
        // are left out; example: a shown TextView holding two lines A and B adds [A|B].
        if (view instanceof TextView && view.isShown()) {
            text.append('[').append(((TextView) view).getText().toString().trim().replace('\n', '|')).append(']');
        }
        // The instanceof test is part of the loop condition, so a view that is not a group has no
        // children to walk; groups are walked depth first, in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(shownText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    protected EventBus bus() {
        // After the reset in setup, getDefault builds a fresh bus for this test.
        return EventBus.getDefault();
    }

    /**
     * Waits for the AsyncTasks started so far to end and runs what they posted; the tasks started
     * next wait until the returned latch is counted down.
     */
    protected static CountDownLatch endTasksAndHold() throws InterruptedException {
        // ended tells the caller that the blocker has started, and hold keeps it running.
        CountDownLatch ended = new CountDownLatch(1);
        CountDownLatch hold = new CountDownLatch(1);
        // The serial executor runs one task at a time in the order they were queued, so this
        // blocker starts only after every task queued before it has finished, and it holds back
        // every task queued after it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            ended.countDown();
            try {
                // The hold lasts at most 20 seconds, after which the queued tasks go on even if
                // the caller never counts down.
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again so that the executor thread can still see the
                // interrupt.
                Thread.currentThread().interrupt();
            }
        });
        // Waits with no time limit for the earlier tasks to finish.
        ended.await();
        // Runs the results that the finished tasks posted to the main thread, such as
        // onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
        return hold;
    }
}
