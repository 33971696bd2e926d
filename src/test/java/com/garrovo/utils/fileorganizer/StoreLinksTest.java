/*
 * Checks that each store button starts a view intent for the right store address. The first clicks
 * expect the market address. Once activity checking is on and only a browser takes the web
 * address, the same buttons are expected to give the web address. The helpers click one button at
 * a time and take the next started intent, so a button that starts nothing gives a null intent and
 * fails the test.
 */
package com.garrovo.utils.fileorganizer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garrovo.utils.fileorganizer.AppTestSupport.click;
import static com.garrovo.utils.fileorganizer.AppTestSupport.page;
import static com.garrovo.utils.fileorganizer.AppTestSupport.shown;
import static com.garrovo.utils.fileorganizer.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Pro page, the Settings store button and the new-app dialog open the store listing. */
@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {
    private static final String PRO = "com.garrovo.utils.fileorganizerpro";
    private static final String NEW_APP = "com.garrovo.utils.fileorganizerfree";
    /**
     * Joined to a package name, this gives the web address: WEB + PRO is both the address that
     * browser registers and the one the second half of the test expects.
     */
    private static final String WEB = "http://play.google.com/store/apps/details?id=";

    /** Clicks each button and checks the address of the intent that each one started. */
    private static void opens(MainActivity activity, View root, String address, int... buttons) {
        // getNextStartedActivity pops the shadow's queue of started intents, so each click is
        // matched with its own intent in the order of the button arguments.
        for (int button : buttons) {
            click(root, button);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(address, intent.getDataString());
        }
    }

    /** Lets one app, a browser, take the web page. */
    private static void browser(String app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "browser.Main";
        // The browser is registered for exactly the view intent on WEB + app, so with activity
        // checking on, only that address resolves and a market address does not.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(WEB + app)), info);
    }

    @Test
    public void storeButtonsOpenTheListingOrItsWebPage() throws Exception {
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        // The dialog has its own window, so its buttons are found under its decor view and not
        // under the activity's.
        View dialogRoot = shown(NewAppDialog.class).getWindow().getDecorView();

        // All three dialog controls are expected to open the same listing for NEW_APP.
        opens(activity, dialogRoot, "market://details?id=" + NEW_APP,
                R.id.playStoreButton, R.id.installText, R.id.downloadButton);
        // Both page 0 and page 4 show a playStoreButton that is expected to open the PRO listing.
        page(activity, 0);
        opens(activity, root, "market://details?id=" + PRO, R.id.playStoreButton);
        page(activity, 4);
        opens(activity, root, "market://details?id=" + PRO, R.id.playStoreButton);

        // No store app: only a browser takes the links, so they open the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        browser(PRO);
        browser(NEW_APP);
        // This first click happens while page 4 is still shown from above; page 0 then repeats the
        // check, and only the dialog's downloadButton is checked again.
        opens(activity, root, WEB + PRO, R.id.playStoreButton);
        page(activity, 0);
        opens(activity, root, WEB + PRO, R.id.playStoreButton);
        opens(activity, dialogRoot, WEB + NEW_APP, R.id.downloadButton);
    }
}
