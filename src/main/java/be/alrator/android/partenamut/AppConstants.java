/*
 * Holds shared static formatters: a locale-dependent date format for what the user sees and types,
 * fixed-locale year-month-day formats for backend values, a two-decimal amount format and a euro
 * suffix pattern.
 */
package be.alrator.android.partenamut;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats shared by the screens and the backend calls.
 */
public class AppConstants {

    /**
     * Dates shown to and typed by the user, e.g. "31/12/2018".
     */
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * Dates in the FES query strings, e.g. "2018-12-31".
     */
    public static final SimpleDateFormat FES_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * End dates of the insurance waiting periods and indemnities sent by FES.
     */
    public static final SimpleDateFormat INSURANCES_PERIOD_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Amounts without grouping, so that the text can be read back with Double.valueOf once the
     * decimal comma is replaced.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");

    /**
     * A String.format pattern that puts the amount text before the euro sign, e.g. "12,50" becomes
     * "12,50 €".
     */
    public static final String EURO_DEVISE_FORMAT = "%s \u20ac";
}
