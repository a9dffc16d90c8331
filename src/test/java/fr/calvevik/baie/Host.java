package fr.calvevik.baie;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of Android under Robolectric, for runs and tests: starts activities, runs the
 * services the app starts, lets time and the looper go on, and reads what a screen shows.
 */
public class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A test's application is a new process for the app: the support library's
     * LocalBroadcastManager singleton must not go on delivering to an earlier test's application.
     */
    private static void newProcess() {
        try {
            // The support library's private fields are read by name. If they are renamed, this
            // throws IllegalStateException.
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            java.lang.reflect.Field context = LocalBroadcastManager.class.getDeclaredField("mAppContext");
            instance.setAccessible(true);
            context.setAccessible(true);
            Object current = instance.get(null);
            // The singleton is cleared only when bound to another application; the next
            // getInstance then builds one for app().
            if (current != null && context.get(current) != app())
                instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates, starts and resumes the activity the intent names, as Android would. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        newProcess();
        // The intent must name an explicit component, or getComponent() is null.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static Activity open(Class<? extends Activity> cls) throws ClassNotFoundException {
        return open(new Intent(app(), cls));
    }

    /**
     * Runs each service started so far; its work goes on (on its own thread for an IntentService)
     * while the main looper goes on, until it stops itself (at most 20 s).
     */
    public static void runStartedServices() throws Exception {
        newProcess();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Flags 0 and start id 1.
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            // 2000 steps of 10 ms come to about 20 s. The main looper is idled each step so
            // results posted from the service's thread get delivered.
            for (int i = 0; i < 2000 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The service is destroyed even if it never stopped itself.
            controller.destroy();
        }
    }

    /**
     * Lets up to maxMillis of app time pass, in small steps, with background work running, until
     * an activity is started; returns its intent, or null.
     */
    public static Intent waitForNextActivity(long maxMillis) throws Exception {
        // Each step moves the looper clock on 100 ms; 15000 gives 150 steps.
        for (long t = 0; t < maxMillis; t += 100) {
            runStartedServices();
            // getNextStartedActivity consumes the intent, so a later next() will not see it again.
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null)
                return next;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return null;
    }

    /** Lets background work end and the main looper deliver its results, for up to maxMillis. */
    public static void settle(long maxMillis) throws Exception {
        // 100 ms gives two rounds; the looper is idled once more after the loop.
        for (long t = 0; t < maxMillis; t += 50) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and the main looper go on until the condition holds (at most 20 s). */
    public static boolean until(java.util.function.BooleanSupplier condition) throws Exception {
        // 400 steps of 50 ms come to about 20 s. The condition is checked once more at the end so
        // the result reflects the last state.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Opens the activity the app starts next, as Android would. */
    public static Activity openNext() throws Exception {
        Intent next = waitForNextActivity(5000);
        if (next == null)
            throw new AssertionError("no activity started");
        return open(next);
    }

    /** A list on screen once its adapter holds at least one row (or the wait ends). */
    public static android.widget.ListView list(Activity activity, int id) throws Exception {
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(id);
        // The wait's result is ignored; the list is returned even if empty, and callers assert on
        // its count.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The texts a person sees in a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false if the view or any ancestor is not visible.
        if (!v.isShown())
            return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            // An empty EditText is reported by its hint in brackets.
            if (text.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null)
                text = "[" + ((EditText) v).getHint() + "]";
            if (text.length() > 0)
                out.add(text.toString().trim());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the last one was dismissed.
        return d != null && d.isShowing() ? d : null;
    }
}
