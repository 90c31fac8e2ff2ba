/*
 * Helpers for string resources, splitting, trimming, encoding, reading text from addresses and
 * measuring wrapped text; both measuring methods feed a TextPaint, taken from a Label or built
 * from a Font, into stringSize.
 */
package com.altero.pugpig.util;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.Label;
import com.altero.pugpig.ui.Size;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Looks the string resource up by name; an unknown name gives the default.
     */
    public static String getLocalizedString(String key, String defaultValue) {
        Context context = Application.context();
        // getIdentifier gives 0 for an unknown name.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? defaultValue : context.getString(id);
    }

    public static ArrayList<String> componentsSeparatedByString(String string, String separator) {
        // Pattern.quote makes the separator literal, so "." splits only on dots; limit -1 keeps
        // trailing empty parts: "a,b," split on "," gives [a, b, ""].
        return new ArrayList<>(Arrays.asList(string.split(Pattern.quote(separator), -1)));
    }

    public static String stringByTrimmingWhitespaceCharacters(String string) {
        return string.trim();
    }

    public static byte[] stringDataUsingEncoding(String string, String encoding) {
        // Charset.forName throws for an unknown encoding name.
        return string.getBytes(Charset.forName(encoding));
    }

    public static Size stringSizeWithLabel(CharSequence string, Label label, Size size) {
        return stringSize(string, label.getPaint(), size);
    }

    public static Size stringSizeWithFont(String string, Font font, Size size) {
        TextPaint paint = new TextPaint();
        paint.setTypeface(font.typeface());
        paint.setTextSize(font.size());
        return stringSize(string, paint, size);
    }

    /**
     * The text wraps at the given width; the size never exceeds the given one.
     */
    private static Size stringSize(CharSequence string, TextPaint paint, Size size) {
        // The wrap width is at least 1 because StaticLayout needs a positive width, so a
        // zero-width box still measures.
        StaticLayout layout = StaticLayout.Builder.obtain(string, 0, string.length(), paint, (int) Math.max(1, size.width))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        float width = 0;
        // The widest line is used because the layout's own width is just the wrap width.
        for (int i = 0; i < layout.getLineCount(); i++) {
            width = Math.max(width, layout.getLineWidth(i));
        }
        // Lines of 57.2 and 40 pixels give width 58; then both width and height are capped at the
        // given size.
        return new Size(Math.min((float) Math.ceil(width), size.width), Math.min(layout.getHeight(), size.height));
    }

    /**
     * Reads the address as UTF-8 text; returns null when it can't be read.
     */
    public static String stringWithContentsOfURL(URL url) {
        byte[] data = DataUtils.dataWithContentsOfURL(url);
        return data == null ? null : new String(data, Charset.forName("UTF-8"));
    }
}
