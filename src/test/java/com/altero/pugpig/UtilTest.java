package com.altero.pugpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.util.Linkify;
import android.widget.TextView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.Label;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPBitmapUtils;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpig.util.PPStringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private static final long MINUTE = 60000, DAY = 24 * 60 * MINUTE;

    @Test
    public void logWritesTimestampedLinesRotatingALargeFileWhenItOpensIt() throws Exception {
        final File log = new File(Application.context().getFilesDir(), "KGLogAnalytics.log");
        Files.write(log.toPath(), new byte[600 * 1024]);
        PPLog.LogString();
        PPLog.Log("Opened %s at page %d", "edition", 3);
        AppHost.await(() -> log.length() < 1024 && new String(Files.readAllBytes(log.toPath())).contains("page 3"));
        String contents = PPLog.LogString();
        assertTrue(contents.startsWith(new String(new byte[600 * 1024])));
        assertTrue(contents, contents.contains(" bytes) (rotated)\n"));
        assertTrue(Pattern.compile("\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} Opened edition at page 3\n").matcher(contents).find());
        assertTrue(ShadowLog.getLogsForTag("PugpigProducts").toString().contains("Opened edition at page 3"));

        // Messages written while the log is read back are all kept.
        for (int i = 0; i < 300; i++) {
            PPLog.Log("message %d", i);
            PPLog.LogString();
        }
        AppHost.await(() -> PPLog.LogString().contains(" message 299\n"));
        contents = PPLog.LogString();
        for (int i = 0; i < 300; i++) {
            assertTrue("message " + i, contents.contains(" message " + i + "\n"));
        }
    }

    @Test
    public void stringsByNameHtmlAndProperties() {
        assertEquals("The World In", PPStringUtils.getLocalizedString("app_name", null));
        assertEquals("Welcome to The World In", PPStringUtils.getLocalizedString("no_such_string", "Welcome to ___PACKAGENAME___"));
        TextView text = new TextView(Application.context());
        text.setAutoLinkMask(Linkify.ALL);
        PPStringUtils.setHTML(text, "<b>Read</b> <a href=\"http://example.invalid\">more</a>");
        assertEquals("Read more", text.getText().toString());
        assertEquals(0, text.getAutoLinkMask());

        Dictionary properties = PPStringUtils.dictionaryFromPugpigPropertyString("Color: 'Red'; size:12; flag; mixed: 'a\"");
        assertEquals("{color=Red, size=12, flag=, mixed='a\"}", "{color=" + properties.objectForKey("color") + ", size=" + properties.objectForKey("size")
                + ", flag=" + properties.objectForKey("flag") + ", mixed=" + properties.objectForKey("mixed") + "}");
        assertNull(PPStringUtils.dictionaryFromPugpigPropertyString(null));
        Dictionary inner = new Dictionary();
        inner.setObject(1, "b");
        Dictionary outer = new Dictionary();
        outer.setObject(inner, "a");
        assertEquals("{\"a\":{\"b\":1}}", PPStringUtils.JSONStringFromDictionary(outer));
    }

    @Test
    public void parsingDigestsAndPaths() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", PPStringUtils.MD5DigestStringFromString("abc"));
        assertEquals(Arrays.asList(12, 7, 7), Arrays.asList(PPStringUtils.intFromString("12", 7), PPStringUtils.intFromString(" 5", 7), PPStringUtils.intFromString(null, 7)));
        assertEquals(3L, PPStringUtils.longFromString("99999999999999999999", 3L));
        assertEquals("a.tar", PPStringUtils.stringByRemovingFileExtension("a.tar.gz"));
        assertEquals("/a/b", PPStringUtils.removeUnwantedLeadingSlashes("///a/b"));
        assertFalse(PPStringUtils.isNullOrWhitespace(""));
        assertTrue(PPStringUtils.isNullOrWhitespace(" \t"));
    }

    @Test
    public void relativeUpdatedTextsAndPeriodsInZonesEastAndWest() {
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String id : new String[]{"Asia/Tokyo", "America/New_York"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                long now = System.currentTimeMillis();
                assertEquals("Updated just now", PPStringUtils.getRelativeStringSince(now - 5000));
                assertEquals("Updated 30 seconds ago", PPStringUtils.getRelativeStringSince(now - 30000));
                assertEquals("Updated 5 minutes ago", PPStringUtils.getRelativeStringSince(now - 5 * MINUTE));
                Calendar today = Calendar.getInstance();
                today.add(Calendar.MINUTE, -61);
                boolean sameDay = today.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                assertEquals(sameDay ? "Updated 1 hour ago" : "Updated 1 day ago", PPStringUtils.getRelativeStringSince(now - 61 * MINUTE));
                assertEquals("Updated 2 days ago", PPStringUtils.getRelativeStringSince(now - 2 * DAY));
                assertEquals("Updated 1 week ago", PPStringUtils.getRelativeStringSince(now - 10 * DAY));
                assertEquals("Updated on " + new SimpleDateFormat("dd/MM/yyyy").format(new Date(now - 30 * DAY)), PPStringUtils.getRelativeStringSince(now - 30 * DAY));
                assertEquals("5 days, 3 months, 13 months", PPStringUtils.getDurationString(5 * DAY) + ", " + PPStringUtils.getDurationString(90 * DAY)
                        + ", " + PPStringUtils.getDurationString(400 * DAY));
                assertEquals("30s, 1h", PPStringUtils.getShortDurationString(now - 30000) + ", " + PPStringUtils.getShortDurationString(now - 90 * MINUTE));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void sizesOfTextInALabelOrFont() {
        Label label = new Label(Application.context());
        label.setText("Hello world");
        Size size = PPStringUtils.stringSizeWithLabel(label);
        assertTrue(size.width > PPStringUtils.stringSizeWithLabel("Hello", label, new Size(1000, 1000)).width && size.height > 0);
        assertTrue(PPStringUtils.stringSizeWithFont("Hello world again", new Font(Typeface.DEFAULT, 20), new Size(10, 1000)).width <= 10);
    }

    @Test
    public void bitmapsDownsampleByPowersOfTwoAndFallBackOnBadInput() throws Exception {
        String icon = "stubs/content/editions/2027/business.png";
        assertEquals(2, PPBitmapUtils.optimalBitmapInSampleSize(new FileInputStream(icon), 16, 16));
        assertEquals(1, PPBitmapUtils.optimalBitmapInSampleSize(new FileInputStream(icon), 64, 64));
        assertEquals(32, PPBitmapUtils.loadScaledBitmap(new FileInputStream(icon), 2).getWidth());
        assertEquals(1, PPBitmapUtils.optimalAssetInSampleSize("missing.png", 16, 16));
        assertNull(PPBitmapUtils.loadScaledAssetBitmap("missing.png", 2));
    }
}
