/*
 * Robolectric tests of DownloadManagerHelper.checkDownloadManagerEnabled against a faked
 * downloads-provider package whose enabled state each test sets. setUp gives every test a fresh
 * activity with that package installed, and check changes the package's state and then calls the
 * helper. The dialog helpers read ShadowDialog's latest dialog, so they only work after a check
 * that showed a prompt. Tests then assert on the helper's return value, the prompt's text and
 * button colour, or the intent the OK button starts.
 */
package com.peldevia.makilite.utils;

import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.view.ViewGroup;

import com.freeapp.minifacebooklite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerHelperTest {

    private static final String PROVIDER = "com.android.providers.downloads";

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A PackageInfo carrying only the package name is enough for the shadow package manager to
        // list the provider, so check can later change its enabled state.
        PackageInfo info = new PackageInfo();
        info.packageName = PROVIDER;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Applies the state with flags 0 and returns the helper's verdict; any dialog the helper shows
     * stays reachable through ShadowDialog for the assertions that follow.
     */
    private boolean check(int state) {
        activity.getPackageManager().setApplicationEnabledSetting(PROVIDER, state, 0);
        return DownloadManagerHelper.checkDownloadManagerEnabled(activity);
    }

    /**
     * Checks that the latest dialog is showing, that the first child of the AppCompat custom panel
     * holds the given string, and that the positive button uses the accent colour, then returns
     * the dialog for further checks.
     */
    private AlertDialog assertShows(int string) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        assertEquals(activity.getString(string), ((AppCompatTextView) custom.getChildAt(0)).getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        return dialog;
    }

    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the click, so a started activity or follow-up
        // dialog exists before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enabledProviderPassesWithoutDialog() {
        assertTrue(check(COMPONENT_ENABLED_STATE_DEFAULT));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void missingProviderIsUnavailableWithoutDialog() {
        // With the package removed, the helper must return false without prompting.
        shadowOf(activity.getPackageManager()).removePackage(PROVIDER);
        assertFalse(DownloadManagerHelper.checkDownloadManagerEnabled(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void disabledUntilUsedIsOffFromApi19AndOnAtApi18() {
        assertFalse(check(COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED));
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 18 makes the same state pass; the finally block restores the real
        // value so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            assertTrue(check(COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void disabledProviderShowsNonCancelablePrompt() {
        assertFalse(check(COMPONENT_ENABLED_STATE_DISABLED));
        assertFalse(shadowOf(assertShows(R.string.download_manager_disabled)).isCancelable());
    }

    @Test
    public void okOpensProviderSettingsInNewTask() {
        check(COMPONENT_ENABLED_STATE_DISABLED);
        clickOk();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.parse("package:" + PROVIDER), intent.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void okShowsNotFoundWhenSettingsCannotOpen() {
        // checkActivities(true) makes startActivity fail when nothing resolves the settings
        // intent, so OK must show a second dialog; assertNotSame proves it is a new one and not
        // the prompt.
        shadowOf(activity.getApplication()).checkActivities(true);
        check(COMPONENT_ENABLED_STATE_DISABLED);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        clickOk();
        assertNotSame(prompt, assertShows(R.string.download_manager_not_found));
    }
}
