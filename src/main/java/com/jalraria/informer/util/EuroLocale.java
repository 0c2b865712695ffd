package com.jalraria.informer.util;

import java.util.Currency;
import java.util.Locale;

public final class EuroLocale {

    private EuroLocale() {
    }

    /**
     * Whether the default locale's currency is the euro. Throws IllegalArgumentException for a
     * locale without a country, which has no currency.
     */
    public static boolean usesEuro() {
        // Locale.GERMANY gives "EUR" and true; Locale.US gives "USD" and false.
        return "EUR".equals(Currency.getInstance(Locale.getDefault()).getCurrencyCode());
    }
}
