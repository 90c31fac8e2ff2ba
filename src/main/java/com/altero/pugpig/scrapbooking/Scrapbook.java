package com.altero.pugpig.scrapbooking;

/**
 * A reader's collection of saved pages. This app has no scrapbook; analytics only take it as a
 * parameter.
 */
public class Scrapbook {
}
