/*
 * Checks under Robolectric that the package's launch intent names MainActivity, and that each home
 * button starts the intent it should. The tap helper clicks a button and then pops the next
 * started intent from the activity's shadow. Each assertion therefore reads the intent from the
 * click just before it, so the taps must run one at a time, in this order.
 */
package tellazo.birthdaysongmaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns null if the click started nothing, so a button without a listener fails at the
     * assertion that follows.
     */
    private Intent tap(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensHomeScreenWhoseButtonsStartWhatTheyName() {
        // The intent is resolved from the manifest, so this checks the manifest's launcher entry
        // and not only the class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("tellazo.birthdaysongmaker");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start and resume, so the listeners are in place before the first tap.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(new ComponentName(activity, Song_Download_Activity.class), tap(activity, R.id.btn_create).getComponent());
        assertEquals(new ComponentName(activity, My_Work_Activity.class), tap(activity, R.id.btn_my_work).getComponent());
        assertEquals(new ComponentName(activity, WebActivity.class), tap(activity, R.id.btn_privacy).getComponent());

        // The share button starts a chooser, so the SEND intent being checked sits inside the
        // chooser's EXTRA_INTENT extra.
        Intent share = tap(activity, R.id.btn_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppConstants.appName, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(AppConstants.shareTitle + " " + AppConstants.playStoreUrl, share.getStringExtra(Intent.EXTRA_TEXT));

        Intent rate = tap(activity, R.id.btn_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(AppConstants.playStoreUrl, rate.getDataString());
        Intent more = tap(activity, R.id.btn_more);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(AppConstants.developerUrl, more.getDataString());
    }
}
