package ru3ch.ncforza;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the part of Android that the app relies on, for the launcher and the tests: the device with
 * Play services, the app's content providers, the start of MainActivity, and reading the screen.
 */
public class AppHost {
    /**
     * The path is relative, so it resolves against the directory the JVM runs in.
     */
    static final String SAMPLE_CONTAINER = "stubs/tagmanager-container.json";

    /**
     * Call this before startMain. The test that removes this package expects a dialog and a
     * finished activity.
     */
    public static void installPlayServices() {
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
    }

    /**
     * Starts MainActivity as Android does once the app's providers exist: create, start, resume,
     * visible; then lets it settle.
     */
    public static ActivityController<MainActivity> startMain() {
        Robolectric.setupContentProvider(PicassoProvider.class, "ru3ch.ncforza.com.squareup.picasso");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /**
     * Lets the main looper, the app's background threads and the frames run until the main looper
     * has stayed idle for a while.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop runs at most 80 rounds, about 2 s of sleep. It ends early once 8 rounds in a
        // row find the main looper idle, so it always waits at least 200 ms.
        for (int round = 0, quiet = 0; round < 80 && quiet < 8; round++) {
            try {
                // The real sleep gives the app's background threads time to post their results to
                // the main looper.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Any busy round resets the count, so work posted late restarts the wait.
            quiet = looper.isIdle() ? quiet + 1 : 0;
            // Moves the looper clock on by 20 ms per round, so delayed messages come due.
            looper.idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * The visible texts, buttons and switches of the activity, one per line; a switch's state is
     * added to the line before it.
     */
    public static List<String> screen(Activity activity) {
        List<String> lines = new ArrayList<>();
        read(activity.getWindow().getDecorView(), lines);
        return lines;
    }

    private static void read(View view, List<String> lines) {
        if (!view.isShown())
            return;
        // This check comes before the Button one, since CompoundButton extends Button. A switch
        // needs a line before it to append to.
        if (view instanceof CompoundButton) {
            String state = ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
            int last = lines.size() - 1;
            lines.set(last, lines.get(last) + state);
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            lines.add("> " + (edit.getText().length() > 0 ? edit.getText() : edit.getHint()));
        } else if (view instanceof Button || view instanceof ImageButton
                || (view instanceof TextView && view.isClickable())) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            // An ImageButton has no text, so its content description is the label. A button with
            // neither is left out.
            CharSequence label = text != null && text.length() > 0 ? text : view.getContentDescription();
            if (label != null)
                lines.add("[" + label + "]");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0)
                lines.add(text.toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                read(group.getChildAt(i), lines);
        }
    }
}
