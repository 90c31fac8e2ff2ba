/*
 * Stand-in for Tune's event (see Tune): it keeps its name, currency, items and attributes.
 */
package com.tune;

import java.util.ArrayList;
import java.util.List;

public final class TuneEvent {

    public final String name;
    public String currencyCode;
    public List<TuneEventItem> eventItems = new ArrayList<>();
    public final List<String> attributes = new ArrayList<>();

    public TuneEvent(String name) {
        this.name = name;
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public TuneEvent withEventItems(List<TuneEventItem> eventItems) {
        this.eventItems = eventItems;
        return this;
    }

    /**
     * Unlike the real SDK's separate numbered attributes, all five setters append to one list, so
     * position follows call order, not the number.
     */
    public TuneEvent withAttribute1(String value) {
        attributes.add(value);
        return this;
    }

    public TuneEvent withAttribute2(String value) {
        attributes.add(value);
        return this;
    }

    public TuneEvent withAttribute3(String value) {
        attributes.add(value);
        return this;
    }

    public TuneEvent withAttribute4(String value) {
        attributes.add(value);
        return this;
    }

    public TuneEvent withAttribute5(String value) {
        attributes.add(value);
        return this;
    }
}
