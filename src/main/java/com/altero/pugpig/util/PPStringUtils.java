/*
 * Gathers string helpers: localized text with an app-name placeholder filled in, HTML rendering
 * into TextViews, parsing of semicolon-separated key:value property strings, number parsing with
 * defaults, MD5 hex digests, and formatting in a fixed or user locale. The time helpers turn
 * elapsed or absolute millisecond values into localized phrases through plural resources. They
 * read elapsed time as the UTC calendar fields of a date counted from the epoch. Localized lookups
 * cache the app name in a static field on first use.
 */
package com.altero.pugpig.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.Label;
import com.altero.pugpig.ui.Size;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PPStringUtils {

    /**
     * Filled once from the app_name resource and reused for every placeholder substitution.
     */
    private static String packageName = null;

    /**
     * Precompiled for splitting a property into key and value at the first colon.
     */
    private static final Pattern _colonSplit = Pattern.compile(":");

    public static Size stringSizeWithLabel(String string, Label label, Size size) {
        return StringUtils.stringSizeWithLabel(string, label, size);
    }

    /**
     * Measures the label's own text with no width or height bound.
     */
    public static Size stringSizeWithLabel(Label label) {
        return StringUtils.stringSizeWithLabel(label.getText(), label, new Size(Integer.MAX_VALUE, Integer.MAX_VALUE));
    }

    public static Size stringSizeWithFont(String string, Font font, Size size) {
        return StringUtils.stringSizeWithFont(string, font, size);
    }

    /**
     * Returns null when the lookup returns null. Otherwise it replaces every ___PACKAGENAME___
     * with the cached app name, or with the fallback marker if app_name was missing on first use.
     */
    public static String getLocalizedString(String key, String defaultValue) {

        if (packageName == null) {

            packageName = StringUtils.getLocalizedString("app_name", "**app_name missing**");
        }
        String localizedString = StringUtils.getLocalizedString(key, defaultValue);
        if (localizedString == null) {
            return null;
        }
        return localizedString.replace("___PACKAGENAME___", packageName);
    }

    public static CharSequence getLocalizedCharSequence(String key, String defaultValue) {
        return fromHtml(getLocalizedString(key, defaultValue));
    }

    public static Spanned fromHtml(String html) {

        // Legacy mode keeps the pre-Nougat parsing on newer versions, where the one-argument form
        // is deprecated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);

        } else {

            return Html.fromHtml(html);
        }
    }

    /**
     * Returns null for null input; otherwise it builds a dictionary from each ';'-separated
     * component. Example: "Width: '100px'; HIDE" gives width mapped to 100px and hide mapped to
     * "". Keys are lower-cased in the default locale and then trimmed. A component whose raw key
     * is empty, such as ":x", is skipped, but a key of only spaces passes the check and becomes an
     * empty key.
     */
    public static Dictionary dictionaryFromPugpigPropertyString(String propertyString) {

        Dictionary dictionary = null;

        if (propertyString != null) {

            dictionary = new Dictionary();
            final ArrayList<String> components = StringUtils.componentsSeparatedByString(propertyString, ";");
            for (String component : components) {

                final String[] keyValue = _colonSplit.split(component, 2);
                if (keyValue != null && keyValue.length > 0 && keyValue[0].length() > 0) {

                    final String key = StringUtils.stringByTrimmingWhitespaceCharacters(keyValue[0].toLowerCase(Locale.getDefault()));
                    final String value = keyValue.length == 1 ? "" : stripWrappingQuotes(StringUtils.stringByTrimmingWhitespaceCharacters(keyValue[1]));
                    dictionary.setObject(value, key);
                }
            }
        }

        return dictionary;
    }

    /**
     * Removes one matching pair of single or double quotes; mismatched or one-character input is
     * returned unchanged.
     */
    private static String stripWrappingQuotes(String stringWithQuotes) {

        if (stringWithQuotes != null && stringWithQuotes.length() >= 2) {

            if (stringWithQuotes.startsWith("'") && stringWithQuotes.endsWith("'")) {

                stringWithQuotes = stringWithQuotes.substring(1, stringWithQuotes.length()-1);

            } else if (stringWithQuotes.startsWith("\"") && stringWithQuotes.endsWith("\"")) {

                stringWithQuotes = stringWithQuotes.substring(1, stringWithQuotes.length()-1);
            }
        }

        return stringWithQuotes;
    }

    public static boolean isNullOrEmpty(String string) {
        return (string == null || string.length() == 0);
    }

    public static boolean isNullOrWhitespace(String string) {
        return (string == null || isWhitespace(string));
    }

    /**
     * An empty string returns false, so isNullOrWhitespace("") is false while isNullOrEmpty("") is
     * true.
     */
    private static boolean isWhitespace(String string) {

        boolean result = false;
        int length = string.length();

        if (length > 0) {
            for (int i = 0; i < length; i++) {
                if (!Character.isWhitespace(string.charAt(i))) {
                    return result;
                }
            }
            result = true;
        }

        return result;
    }

    /**
     * Cuts at the last dot anywhere in the string, so "archive.tar.gz" gives "archive.tar". Input
     * with no dot, and null or empty input, is returned as is.
     */
    public static String stringByRemovingFileExtension(String string) {

        if (string != null && !string.isEmpty()) {

            int pos = string.lastIndexOf('.');
            if (pos != -1) {

                string = string.substring(0, pos);
            }
        }

        return string;
    }

    /**
     * Turns nested Dictionary values, one level deep, into JSONObjects by writing them back into
     * the map from dictionary.map() before serialising. Replacing the values of existing keys
     * leaves the key set being iterated unchanged.
     */
    public static String JSONStringFromDictionary(Dictionary dictionary) {

        HashMap<String, Object> dictionaryMap = dictionary.map();
        for (String key : dictionaryMap.keySet()) {

            Object value = dictionaryMap.get(key);
            if (value instanceof Dictionary) {

                dictionaryMap.put(key, new JSONObject(((Dictionary)value).map()));
            }
        }

        JSONObject jsonObject = new JSONObject(dictionaryMap);
        return jsonObject.toString();
    }

    /**
     * Locale.US keeps digits and separators ASCII, so machine-read output doesn't vary with the
     * device locale.
     */
    public static String machineFormat(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static String userFormat(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * Hashes the UTF-8 bytes into 16 bytes and prints each as two lowercase hex digits, giving 32
     * characters. %x prints a negative byte as its unsigned value, so -1 gives "ff".
     */
    public static String MD5DigestStringFromString(String str) {

        final byte[]bytes = StringUtils.stringDataUsingEncoding(str, "UTF-8");
        final byte[]hash = DataUtils.MD5Digest(bytes);

        StringBuilder stringBuilder = new StringBuilder(32);
        for (int i=0; i<16; ++i) {
            stringBuilder.append(PPStringUtils.machineFormat("%02x", hash[i]));
        }

        return stringBuilder.toString();
    }

    /**
     * Any parse failure, including null or text like "12a", returns defaultValue.
     */
    public static int intFromString(String str, int defaultValue) {

        int value = defaultValue;
        try {

            value = Integer.parseInt(str);

        } catch (Exception e) {
            // Ignored - keep the default
        }

        return value;
    }

    public static long longFromString(String str, long defaultValue) {

        long value = defaultValue;
        try {

            value = Long.parseLong(str);

        } catch (Exception e) {
            // Ignored - keep the default
        }

        return value;
    }

    /**
     * With hideIfEmpty, the view is set to GONE for null or empty text and to VISIBLE otherwise;
     * without it, visibility is left alone.
     */
    public static TextView setHTML(TextView textView, String key, String defaultValue, boolean hideIfEmpty) {

        String rawText = getLocalizedString(key, defaultValue);
        if (hideIfEmpty) {
            textView.setVisibility(rawText == null || rawText.isEmpty() ? View.GONE : View.VISIBLE);
        }

        return setHTML(textView, rawText);
    }

    public static TextView setHTML(TextView textView, String key, String defaultValue) {
        return setHTML(textView, key, defaultValue, true);
    }

    /**
     * Auto-linking is cleared only when the mask includes every Linkify.ALL bit and the
     * lower-cased text contains an anchor tag.
     */
    public static TextView setHTML(TextView textView, String rawText) {

        // Turn off auto-linking when the text has its own anchors
        if ((textView.getAutoLinkMask() & Linkify.ALL) == Linkify.ALL && rawText != null && rawText.toLowerCase().contains("<a ")) {
            textView.setAutoLinkMask(0);
        }

        textView.setText(fromHtml(rawText));

        return textView;
    }

    private static Pattern removeUnwantedLeadingSlashes;

    /**
     * Collapses two or more leading slashes into one: "///a/b" gives "/a/b", while "/a" and "a//b"
     * are unchanged. The pattern is compiled on the first call.
     */
    public static String removeUnwantedLeadingSlashes(String path) {

        if (removeUnwantedLeadingSlashes == null) {
            removeUnwantedLeadingSlashes = Pattern.compile("^/{2,}");
        }

        Matcher matcher = removeUnwantedLeadingSlashes.matcher(path);
        return matcher.replaceFirst("/");
    }

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /**
     * A 365-day year, not counting leap days.
     */
    private static final long YEAR = 365 * DAY ;

    /**
     * Picks the first band that matches the elapsed time. More than 14 days shows the modification
     * date as dd/MM/yyyy, with the plural quantity taken from WEEK_OF_YEAR of the elapsed date. 7
     * to 14 days shows weeks and 1 to 6 days shows days. Below that come hours, then minutes, then
     * under 10 seconds as just now, and otherwise seconds.
     */
    public static String getRelativeStringSince(long timeInMillis) {

        Calendar lastModifiedTS = Calendar.getInstance();
        lastModifiedTS.setTime(new Date(timeInMillis));

        Calendar currentTS = Calendar.getInstance();
        currentTS.setTime(new Date(System.currentTimeMillis()));

        Calendar diffTimeStampCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The elapsed time is read back through UTC calendar fields of a date counted from the
        // epoch, so DAY_OF_YEAR - 1 counts whole days and HOUR_OF_DAY whole hours.
        diffTimeStampCal.setTime(new Date(currentTS.getTimeInMillis() - lastModifiedTS.getTimeInMillis()));

        String relativeString;

        if ( diffTimeStampCal.get(Calendar.DAY_OF_YEAR) - 1 > 14) {

            String formattedDate = PPStringUtils.userFormat("%02d/%02d/%04d",
                                    lastModifiedTS.get(Calendar.DAY_OF_MONTH), (lastModifiedTS.get(Calendar.MONTH) + 1), lastModifiedTS.get(Calendar.YEAR));

            relativeString = Application.context().getResources().getQuantityString(R.plurals.updated_months, diffTimeStampCal.get(Calendar.WEEK_OF_YEAR), formattedDate);

        } else if (diffTimeStampCal.get(Calendar.DAY_OF_YEAR) - 1 >= 7 && diffTimeStampCal.get(Calendar.DAY_OF_YEAR) - 1 <= 14) {

            // DAY_OF_YEAR is the number of whole days plus one, so 10 days gives 11/7 = 1 week and
            // 13 days gives 14/7 = 2.
            int weeks = diffTimeStampCal.get(Calendar.DAY_OF_YEAR) / 7;
            relativeString = Application.context().getResources().getQuantityString(R.plurals.updated_weeks, weeks, weeks);

        } else if (diffTimeStampCal.get(Calendar.DAY_OF_YEAR) - 1 < 7 && diffTimeStampCal.get(Calendar.DAY_OF_YEAR) - 1 >= 1) {

            int days = diffTimeStampCal.get(Calendar.DAY_OF_YEAR) - 1;
            relativeString = Application.context().getResources().getQuantityString(R.plurals.updated_days, days, days);

        } else if (diffTimeStampCal.get(Calendar.HOUR_OF_DAY) > 0 && diffTimeStampCal.get(Calendar.HOUR_OF_DAY) < 24) {

            // Under a day but across midnight in the default time zone, the result is shown as
            // days. Example: modified at 23:00 and now 02:00 is 3 hours elapsed, and the elapsed
            // date's DAY_OF_YEAR is 1, giving 1 day.
            if (currentTS.get(Calendar.YEAR) != lastModifiedTS.get(Calendar.YEAR) || currentTS.get(Calendar.DAY_OF_YEAR) != lastModifiedTS.get(Calendar.DAY_OF_YEAR)) {

                int days = diffTimeStampCal.get(Calendar.DAY_OF_YEAR);
                relativeString = Application.context().getResources().getQuantityString(R.plurals.updated_days, days, days);

            } else {

                // Exactly one hour prints the count; more hours print the modification's clock
                // time as HH:mm instead.
                String formattedTime = diffTimeStampCal.get(Calendar.HOUR_OF_DAY) == 1 ? PPStringUtils.userFormat("%d", diffTimeStampCal.get(Calendar.HOUR_OF_DAY))
                        : PPStringUtils.userFormat("%02d:%02d", lastModifiedTS.get(Calendar.HOUR_OF_DAY), lastModifiedTS.get(Calendar.MINUTE));
                relativeString = Application.context().getResources().getQuantityString(R.plurals.updated_hours, diffTimeStampCal.get(Calendar.HOUR_OF_DAY), formattedTime);
            }

        } else if (diffTimeStampCal.get(Calendar.MINUTE) > 0 && diffTimeStampCal.get(Calendar.MINUTE) < 60) {

            int mins = diffTimeStampCal.get(Calendar.MINUTE);
            relativeString = Application.context().getResources().getQuantityString(R.plurals.updated_minutes, mins, mins);

        } else if (diffTimeStampCal.get(Calendar.SECOND) < 10) {

            relativeString = PPStringUtils.getLocalizedString("refresh_label_updated_justnow", "Updated Just Now");

        } else {

            // Rounds down to a multiple of ten: 37 seconds shows 30.
            int seconds = (diffTimeStampCal.get(Calendar.SECOND) / 10) * 10;
            relativeString = PPStringUtils.userFormat(PPStringUtils.getLocalizedString("refresh_label_updated_secondsago", "Updated %d seconds ago"), seconds);
        }

        return relativeString;
    }

    /**
     * Returns the length of a period given in milliseconds, in days or calendar months.
     */
    public static String getDurationString(long endTimeInMillis) {

        // The argument is a duration counted from the epoch, compared by UTC calendar fields. Days
        // are used only within the same month. Example: 90 days reaches April, giving 3 months.
        final Calendar startTS = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        startTS.setTimeInMillis(0L);
        final int startTSDayofYear = startTS.get(Calendar.DAY_OF_YEAR);
        final int startTSMonth = startTS.get(Calendar.MONTH);
        final int startTSYear = startTS.get(Calendar.YEAR);


        final Calendar endTS = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        endTS.setTimeInMillis(endTimeInMillis);
        final int endTSDayofYear = endTS.get(Calendar.DAY_OF_YEAR);
        final int endTSMonth = endTS.get(Calendar.MONTH);
        final int endTSYear = endTS.get(Calendar.YEAR);

        String periodString;

        if (startTSYear == endTSYear) {

            if (startTSMonth == endTSMonth) {

                // The start is 1 January, so 20 days reaches day 21 of the year and gives 20 days.
                int diffTimeInDays = endTSDayofYear - startTSDayofYear;
                periodString =  Application.context().getResources().getQuantityString(R.plurals.period_days, diffTimeInDays, diffTimeInDays);

            } else {

                int diffMonths = endTSMonth - startTSMonth;
                periodString =  Application.context().getResources().getQuantityString(R.plurals.period_months, diffMonths, diffMonths);
            }

        } else {

            // getLeastMaximum(MONTH) + 1 is 12 for the Gregorian calendar. Example: 400 days
            // reaches 5 February of the next year, giving 1*12 + 1 - 0 = 13 months.
            int diffMonths = ((endTSYear - startTSYear) * (startTS.getLeastMaximum(Calendar.MONTH) + 1)) + endTSMonth - startTSMonth;
            periodString =  Application.context().getResources().getQuantityString(R.plurals.period_months, diffMonths, diffMonths);
        }

        return periodString;
    }

    /**
     * Truncates to the largest unit that fits: 90 seconds gives "1m", 3h59m gives "3h", and 400
     * days gives "1y".
     */
    public static String getShortDurationString(long fromTime) {

        Date now = new Date();
        long diffInMs = now.getTime() - fromTime;

        String durationString;

        if (diffInMs < MINUTE) {

            durationString = PPStringUtils.userFormat("%ds", diffInMs/SECOND);

        } else if (diffInMs < HOUR) {

            durationString = PPStringUtils.userFormat("%dm", diffInMs/MINUTE);

        } else if (diffInMs < DAY) {

            durationString = PPStringUtils.userFormat("%dh", diffInMs/HOUR);

        } else if (diffInMs < YEAR) {

            durationString = PPStringUtils.userFormat("%dd", diffInMs/DAY);

        } else {

            durationString = PPStringUtils.userFormat("%dy", diffInMs/YEAR);
        }

        return durationString;
    }
}
