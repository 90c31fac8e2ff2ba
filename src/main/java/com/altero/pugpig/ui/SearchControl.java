package com.altero.pugpig.ui;

/**
 * The reader's search field. This app has no search; analytics only take it as a parameter.
 */
public class SearchControl {
}
