package com.altero.pugpig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.altero.pugpig.products.DocumentPickerViewController;
import com.altero.pugpig.products.ReaderViewController;
import com.altero.pugpig.products.SplashViewController;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.TableOfContentsControl;
import com.economist.worldin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Starts the app in Robolectric against the sample editions, with the link of the system
 * property "link" if any ("{server}/" in it stands for the content server's address), and prints each screen that opens and what it shows, until nothing has
 * changed for three seconds. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String server = AppHost.server().url("");
        String link = System.getProperty("link", "").replace("{server}/", server);
        AppHost.launch(link.isEmpty() ? null : link);
        String shown = "";
        int otherApps = 0;
        for (long quiet = System.currentTimeMillis() + 3000; System.currentTimeMillis() < quiet; Thread.sleep(20)) {
            AppHost.step();
            String screen = describe(AppHost.front());
            if (!screen.equals(shown)) {
                System.out.println("[screen] " + screen);
                shown = screen;
                quiet = System.currentTimeMillis() + 3000;
            }
            for (; otherApps < AppHost.otherApps.size(); otherApps++) {
                Intent intent = AppHost.otherApps.get(otherApps);
                System.out.println("[other app] " + intent.getAction() + " " + intent.getData());
            }
        }
    }

    private static String describe(Activity screen) {
        if (screen instanceof SplashViewController) {
            return "Splash screen";
        }
        if (screen instanceof DocumentPickerViewController) {
            ListView editions = AppHost.editions(screen);
            ArrayList<Object> names = new ArrayList<>();
            for (int i = 0; i < editions.getCount(); i++) {
                names.add(editions.getItemAtPosition(i));
            }
            return "Document picker: editions " + names;
        }
        if (screen instanceof ReaderViewController) {
            PagedDocControl page = (PagedDocControl) screen.findViewById(R.id.pagedDocControl);
            TableOfContentsControl contents = (TableOfContentsControl) screen.findViewById(R.id.tableOfContentsControl);
            ArrayList<CharSequence> sections = new ArrayList<>();
            for (int i = 0; contents != null && i < contents.getChildCount(); i++) {
                sections.add(((TextView) contents.getChildAt(i)).getText());
            }
            return "Reader: page " + shadowOf(page).getLastLoadedUrl() + "; contents " + sections;
        }
        return screen == null ? "(none)" : screen.getClass().getSimpleName();
    }
}
