/*
 * Stand-in for the activity manager's up navigation, which Robolectric (the app's host here)
 * lacks: under it Activity.navigateUpTo, which NavUtils.navigateUpTo calls, does nothing. On a
 * device, when the parent named by the up intent is in the task (the screen the user came from),
 * the current activity finishes; a standard parent is started again with the up intent, a
 * singleTop one takes it in place. This shadow does the same, the parent being taken as in the
 * task.
 * Runs and tests use it through src/test/resources/robolectric.properties (shadows=standin.UpNavigation).
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class UpNavigation extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) throws PackageManager.NameNotFoundException {
        int launchMode = activity.getPackageManager().getActivityInfo(upIntent.getComponent(), 0).launchMode;
        if (launchMode == ActivityInfo.LAUNCH_MULTIPLE && (upIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0)
            activity.startActivity(upIntent);
        activity.finish();
        // Always true here; a device returns false when the parent is absent.
        return true;
    }
}
