package com.altero.pugpig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.products.AppViewController;
import com.altero.pugpig.products.DocumentPickerViewController;
import com.altero.pugpig.products.ReaderViewController;
import com.altero.pugpig.ui.PagedDocControl;
import com.economist.worldin.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

/**
 * Hosts the app in Robolectric as Android would: starts each activity that the app asks for,
 * finishes those that finish, and runs the main thread, against the sample content server.
 */
public final class AppHost {

    private static ContentServer server;
    private static final ArrayList<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * The intents for other apps, such as the browser, in the order started.
     */
    public static final ArrayList<Intent> otherApps = new ArrayList<>();
    /**
     * The app's activities in the order started.
     */
    public static final ArrayList<Activity> started = new ArrayList<>();

    /**
     * The sample content server, with the feed setting pointing at it.
     */
    public static ContentServer server() throws Exception {
        if (server == null) {
            server = new ContentServer(new File("stubs/content"), 0);
        }
        activities.clear();
        otherApps.clear();
        started.clear();
        setting("opds_feed_url", server.url("opds.xml"));
        return server;
    }

    public static void setting(String name, String value) {
        PreferenceManager.getDefaultSharedPreferences(Application.context()).edit().putString(name, value).commit();
    }

    /**
     * Starts AppViewController as the launcher, or Android for a link, does.
     */
    public static void launch(String link) {
        Intent intent = new Intent(link == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        start(intent.setClass(Application.context(), AppViewController.class));
    }

    /**
     * Runs the app until the condition gives a value (not null, not false), for ten seconds at
     * most.
     */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            step();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * The activity in front, once it is of that class.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T awaitFront(final Class<T> screen) throws Exception {
        return (T) await(new Callable<Activity>() {
            @Override
            public Activity call() {
                Activity front = front();
                return screen.isInstance(front) ? front : null;
            }
        });
    }

    /**
     * Launches the app and chooses an edition in the picker; gives the reader once it shows a
     * page.
     */
    public static ReaderViewController openFromPicker(final int position) throws Exception {
        launch(null);
        final DocumentPickerViewController picker = awaitFront(DocumentPickerViewController.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView editions = editions(picker);
                return editions.getCount() == 2 && editions.performItemClick(null, position, position);
            }
        });
        final ReaderViewController reader = awaitFront(ReaderViewController.class);
        return await(new Callable<ReaderViewController>() {
            @Override
            public ReaderViewController call() {
                return ((PagedDocControl) reader.findViewById(R.id.pagedDocControl)).pageNumber() > -1 ? reader : null;
            }
        });
    }

    /**
     * The picker's list of editions.
     */
    public static ListView editions(Activity picker) {
        return (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static Activity front() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /**
     * Runs what the main thread has queued, then starts and finishes activities as asked.
     */
    public static void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent next; (next = app.getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) {
                otherApps.add(next);
            } else {
                start(next);
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            // An activity started as another finishes comes first.
            if (controller.get().isFinishing() && app.peekNextStartedActivity() == null) {
                boolean wasFront = controller.get() == front();
                activities.remove(controller);
                if (wasFront) {
                    controller.pause();
                    if (!activities.isEmpty()) {
                        activities.get(activities.size() - 1).restart().resume();
                    }
                    controller.stop();
                }
                controller.destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent) {
        ActivityController<? extends Activity> previous = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
            activities.add(controller);
            started.add(controller.get());
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (previous != null) {
            previous.stop();
        }
    }
}
