/*
 * Checks that a launch shows the splash screen and then the edition picker, and that the picker
 * lists both editions of the sample feed in feed order. AppHost drives each step: server() resets
 * the host's lists and points the feed setting at the sample server, launch(null) starts the app
 * as the launcher would, and await steps the main thread until a condition holds.
 */
package com.altero.pugpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.altero.pugpig.products.DocumentPickerViewController;
import com.altero.pugpig.products.SplashViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchShowsSplashThenPickerListingTheFeedsEditions() throws Exception {
        // Must come first, because it clears the started list that the splash check below reads.
        AppHost.server();
        AppHost.launch(null);
        final DocumentPickerViewController picker = AppHost.awaitFront(DocumentPickerViewController.class);
        // The splash screen shows while the feed loads, so it can come and go within one step.
        List<Class<?>> screens = AppHost.started.stream().map(Object::getClass).collect(Collectors.toList());
        // indexOf gives -1 for a screen that never started, so this check needs the splash to have
        // started at all and to have come before the picker.
        int splash = screens.indexOf(SplashViewController.class);
        // The message is the list of started screens, so a failure shows the order that actually
        // happened.
        assertTrue(screens.toString(), splash > -1 && splash < screens.indexOf(DocumentPickerViewController.class));
        String names = AppHost.await(new Callable<String>() {
            @Override
            public String call() {
                ListView editions = AppHost.editions(picker);
                // Returns null, which keeps await stepping, until the feed has loaded and both
                // rows exist. The two titles are then joined with a comma, in list order.
                return editions.getCount() == 2 ? editions.getItemAtPosition(0) + ", " + editions.getItemAtPosition(1) : null;
            }
        });
        assertEquals("The World In 2027, The World If 2026", names);
    }
}
