package com.motorola.android.settings.aplogd;

/**
 * All constants that are common across intra-module classes.
 */
public final class Constants {

    // *************************************************************************
    // CONSTANTS
    // *************************************************************************

    /**
     * The log tag to use.
     */
    public static final String TAG = "AplogdSettings";

    // *************************************************************************
    // CONSTRUCTORS
    // *************************************************************************

    /**
     * Private so no one instantiates.
     */
    private Constants() {
        // Throws even when reached through reflection, so the class can only ever hold static
        // constants.
        throw new AssertionError();
    }
}
