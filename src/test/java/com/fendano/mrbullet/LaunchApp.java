/*
 * Keeps a stack of the activities it has built, newest last, and treats the newest as the screen
 * that taps go to and that gets printed. After each tap it lets the main looper run, then handles
 * what was started. Activities of this package are built and pushed; other intents are printed.
 * Finished activities are then popped, and an empty stack ends the run. While a dialog is showing,
 * it takes taps and printing ahead of the activity. Toasts and InterstitialAd log lines are each
 * printed once, tracked by the toasts and logs counters.
 */
package com.fendano.mrbullet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: Robolectric is its host here. Starts the manifest's launcher activity, prints
 * the screen that shows, then does the taps given as -Dtaps=a,b,... in order (a view's id name,
 * NAME:N for row N of that list, back for the back key) and prints the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activities in the order they were opened. front() is the last one, and finished ones are
     * removed from the end after each tap.
     */
    private final List<Activity> screens = new ArrayList<>();
    /**
     * Number of toasts shown when show() last printed one, so the same toast is not printed twice.
     */
    private int toasts;
    /**
     * Index into the InterstitialAd log of the first line not yet printed.
     */
    private int logs;

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage resolves the activity that the manifest declares as launcher,
        // with its component set.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show();
        // With no taps property, split yields a single empty string, which the blank check skips,
        // so only the first screen is printed.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            System.out.println("\n> tap " + tap.trim());
            tap(tap.trim());
            settle();
            // Drains every activity started during the tap. Only intents naming a component in
            // this app's package can be built here; others, such as a share chooser, are printed
            // instead.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    open(next);
                } else {
                    print(next, "intent ");
                }
            }
            // Pops finished activities from the top. For example, back on the only screen finishes
            // it, the stack empties and the run ends.
            while (!screens.isEmpty() && front().isFinishing()) {
                screens.remove(screens.size() - 1);
            }
            if (screens.isEmpty()) {
                System.out.println("(app closed)");
                return;
            }
            show();
        }
    }

    /**
     * Class.forName needs the intent to name its component; the launch intent does, and the loop
     * above only passes such intents. setup() takes the activity through create, start and resume,
     * and settle then runs its posted work.
     */
    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.add(Robolectric.buildActivity(type, intent).setup().get());
        settle();
    }

    /** Lets the main looper run for a bounded time, so that server replies are applied. */
    private static void settle() {
        // Runs for the full 2000 ms whether or not anything is queued, so a reply that arrives
        // late in the window is still applied.
        long end = SystemClock.uptimeMillis() + 2000;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(50);
        }
    }

    private Activity front() {
        return screens.get(screens.size() - 1);
    }

    /**
     * The latest dialog may already be dismissed; returning null then makes taps and printing fall
     * back to the activity.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void tap(String tap) {
        Dialog dialog = dialog();
        if (tap.equals("back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                front().onBackPressed();
            }
            return;
        }
        // A tap such as list:1 splits into the id name and a row number, while a plain name gives
        // one part. getIdentifier returns 0 for a name with no id resource.
        String[] parts = tap.split(":");
        int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        // A view in a showing dialog wins over one with the same id on the activity.
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null) {
            view = front().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + parts[0] + " on the screen");
        }
        if (parts.length > 1) {
            // The row is clicked through performItemClick with a freshly built row view, so the
            // list's item listener gets the position and id as from a real tap. A row that is not
            // a number makes parseInt throw.
            ListView list = (ListView) view;
            int row = Integer.parseInt(parts[1]);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        } else {
            view.performClick();
        }
    }

    private void show() {
        System.out.println("== " + front().getClass().getSimpleName());
        // Starts at android.R.id.content, so only the activity's own layout is printed, not the
        // window decor.
        walk(front().findViewById(android.R.id.content), "");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("== dialog");
            walk(dialog.findViewById(android.R.id.content), "");
        }
        // The shown-toast count never goes down here, so a higher count means a toast was shown
        // since the last print; only the latest one's text is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("InterstitialAd");
        // Continues from where the previous call stopped, so each log line appears once.
        for (; logs < ads.size(); logs++) {
            System.out.println("log: InterstitialAd " + ads.get(logs).msg);
        }
    }

    private void walk(View view, String indent) {
        // A view that isn't VISIBLE is skipped along with its whole subtree, so the printout
        // follows what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with an id is printed by its resource entry name, the same name a tap uses; a
        // view without one is printed by its class name.
        String line = indent + (view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof AdView) {
            line += " unit=" + ((AdView) view).getAdUnitId();
        } else if (view instanceof WebView) {
            line += " url=" + shadowOf((WebView) view).getLastLoadedUrl()
                    + " javascript=" + ((WebView) view).getSettings().getJavaScriptEnabled();
        }
        System.out.println(line);
        // A list is printed row by row from its adapter, not from its child views, so rows not yet
        // laid out still appear, and row children are not walked.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(indent + "  row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Flattens a row to its texts, depth first, joined by " | ". A view that is neither a TextView
     * nor a ViewGroup yields an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.add(texts(((ViewGroup) view).getChildAt(i)));
        }
        return String.join(" | ", texts);
    }

    private static void print(Intent intent, String prefix) {
        System.out.println(prefix + intent.getAction() + " data=" + intent.getDataString() + " type=" + intent.getType()
                + " title=" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + " text=" + intent.getStringExtra(Intent.EXTRA_TEXT));
        // A chooser carries the real intent under EXTRA_INTENT; it is printed indented below.
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) {
            print(inner, "  with ");
        }
    }
}
