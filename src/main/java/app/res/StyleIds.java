/*
 * Holds fixed integer ids for the alert, button and dialog themes.
 */
package app.res;

public abstract class StyleIds {
    public static final int alertTheme = 2131820814;
    public static final int buttonTheme = 2131820815;
    public static final int dialogTheme = 2131820802;
}
