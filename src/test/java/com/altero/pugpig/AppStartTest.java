package com.altero.pugpig;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.altero.pugpig.products.DocumentPickerViewController;
import com.altero.pugpig.products.SplashViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchShowsSplashThenPickerListingTheFeedsEditions() throws Exception {
        AppHost.server();
        AppHost.launch(null);
        AppHost.awaitFront(SplashViewController.class);
        final DocumentPickerViewController picker = AppHost.awaitFront(DocumentPickerViewController.class);
        String names = AppHost.await(new Callable<String>() {
            @Override
            public String call() {
                ListView editions = AppHost.editions(picker);
                return editions.getCount() == 2 ? editions.getItemAtPosition(0) + ", " + editions.getItemAtPosition(1) : null;
            }
        });
        assertEquals("The World In 2027, The World If 2026", names);
    }
}
