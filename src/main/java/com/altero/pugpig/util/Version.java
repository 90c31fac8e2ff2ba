/*
 * Build identification constants for the library, including a combined display string.
 */
package com.altero.pugpig.util;

public class Version {

    static public final String productVersion = "2.7.2";
    static public final String build = "6b1707c";
    static public final String displayVersion = "Pugpig 2.7.2 (6b1707c)";
}
