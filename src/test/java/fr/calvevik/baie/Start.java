/*
 * Runs the app from its launcher activity under Robolectric, with the local StandInServer and
 * in-memory calendar and contacts providers registered. It then follows each activity the previous
 * screen starts, printing every screen's texts, any shown dialog and the latest toast. It stops
 * when no next activity comes or after ten screens.
 */
package fr.calvevik.baie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.HostProviders;
import standin.StandInServer;

/**
 * Starts the app as Android would (README): the launcher activity the manifest names, then each
 * activity the app opens in turn, printing every screen it reaches. Run by name, not in the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Robolectric.setupContentProvider(HostProviders.Calendar.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(HostProviders.Contacts.class, ContactsContract.AUTHORITY);
        // The launcher is found through the package manager from the manifest. launchers.get(0)
        // throws when none is declared and takes the first when several are.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Host.app().getPackageName());
        List<ResolveInfo> launchers = Host.app().getPackageManager().queryIntentActivities(launch, 0);
        Intent next = launch.setClassName(Host.app(), launchers.get(0).activityInfo.name);
        // The cap of 10 stops screens that keep starting each other from looping forever.
        for (int screens = 0; next != null && screens < 10; screens++) {
            Activity activity = Host.open(next);
            Host.settle(1000);
            print(activity);
            next = Host.waitForNextActivity(15000);
        }
        System.out.println("== no further screen opens by itself");
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName() + " (title: " + activity.getTitle() + ")");
        for (String text : Host.texts(activity.getWindow().getDecorView()))
            System.out.println("   " + text);
        Dialog dialog = Host.dialog();
        if (dialog != null) {
            System.out.println("== dialog:");
            for (String text : Host.texts(dialog.getWindow().getDecorView()))
                System.out.println("   " + text);
        }
        // getTextOfLatestToast gives the latest toast of the whole run, so an old toast is printed
        // again under later screens until a newer one shows.
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
    }
}
