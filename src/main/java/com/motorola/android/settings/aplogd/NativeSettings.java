package com.motorola.android.settings.aplogd;

import android.os.SystemProperties;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles conversions between the aplogd parameters and the {@link
 * #CONFIG_PROP} system property values.
 */
public class NativeSettings {

    // *************************************************************************
    // CONSTANTS
    // *************************************************************************

    /**
     * List of options supported in the config param.
     *
     * Internal use only.
     */
    private final class Options {
        /**
         * Options that take a value end in a space, because the value is appended straight after
         * it and the parser splits on that first space; SEQ and SDCARD take no value and are
         * compared whole.
         */
        public static final String COLLECT = "--collect ";
        public static final String FORMAT = "--format ";
        public static final String SIZE = "--size ";
        public static final String SEQ = "--seq";
        public static final String SDCARD = "--sdcard";
        public static final String BACKUP = "--backup ";
        public static final String NICE = "--nice ";
    }

    /**
     * The tag to use.
     */
    private static final String TAG = "AplogdSettings";

    /**
     * The system property to check if aplogd is enabled.
     */
    private static final String ENABLE_PROP = "persist.log.aplogd.enable";

    /**
     * Configuration property for aplogd commands.
     */
    private static final String CONFIG_PROP = "persist.log.aplogd.config";

    /**
     * The default format of the aplogd logs.
     */
    private static final String DEFAULT_FORMAT = "threadtime";

    /**
     * The default maximum set size.
     */
    private static final Integer DEFAULT_MAX_SET_SIZE = 50;

    /**
     * The default maximum number of backup sets.
     */
    private static final Integer DEFAULT_MAX_BACKUP_SETS = 10;

    /**
     * The default nice increment.
     */
    private static final Integer DEFAULT_NICE_INC = 0;

    // *************************************************************************
    // MEMBERS
    // *************************************************************************

    /**
     * The aplogd values.
     */
    private HashMap<String, Object> mSettings;

    // *************************************************************************
    // CONSTRUCTORS
    // *************************************************************************

    /**
     * Reads aplogd settings from properties and sets up any initial, default
     * values.
     */
    NativeSettings() {
        // Every instance reads the properties afresh, so nothing is shared or cached between
        // instances.
        mSettings = new HashMap<String, Object>();

        // Set the defaults
        mSettings.put(NodeKeys.ENABLE_MAIN, Boolean.TRUE);
        mSettings.put(NodeKeys.ENABLE_RADIO, Boolean.TRUE);
        mSettings.put(NodeKeys.ENABLE_SYSTEM, Boolean.TRUE);
        mSettings.put(NodeKeys.ENABLE_EVENTS, Boolean.TRUE);
        mSettings.put(NodeKeys.ENABLE_KERNEL, Boolean.TRUE);
        mSettings.put(NodeKeys.FORMAT, DEFAULT_FORMAT);
        mSettings.put(NodeKeys.MAX_SET_SIZE, DEFAULT_MAX_SET_SIZE);
        mSettings.put(NodeKeys.KEEP_SEQ, Boolean.TRUE);
        mSettings.put(NodeKeys.USE_SDCARD, Boolean.TRUE);
        mSettings.put(NodeKeys.MAX_BACKUP_SETS, DEFAULT_MAX_BACKUP_SETS);
        mSettings.put(NodeKeys.NICE_INC, DEFAULT_NICE_INC);

        // Determine if the daemon is enabled, ie if the app is running.
        // Only the exact value "1" counts as running; an absent property or any other value reads
        // as stopped.
        mSettings.put(NodeKeys.ENABLE,
                "1".equals(SystemProperties.get(ENABLE_PROP, "0")) ? Boolean.TRUE : Boolean.FALSE);

        // Read in the actual values found by aplogd
        String config = SystemProperties.get(CONFIG_PROP, "");
        // An absent property yields the empty default, and every default above stays, including
        // KEEP_SEQ and USE_SDCARD as true.
        if ((config == null) || config.isEmpty()) {
            Log.v(TAG, "No native config; using defaults");
            return;
        }

        Integer intVal;

        // These flags are only set when present in the config, so reset them
        // to false first.
        mSettings.put(NodeKeys.KEEP_SEQ, Boolean.FALSE);
        mSettings.put(NodeKeys.USE_SDCARD, Boolean.FALSE);

        // Java's split drops trailing empty strings, so the trailing comma updateNative writes
        // adds no token; an empty token between two commas reaches the final else and is logged.
        String[] tokens = config.split("[,]");
        for (String token : tokens) {
            // Collect
            if (token.startsWith(Options.COLLECT)) {
                String value = token.substring(Options.COLLECT.length());
                if (value != null) {
                    // A buffer is on only if its letter appears anywhere in the value; "--collect
                    // mk" turns on main and kernel and turns off the other three. A token with no
                    // letters turns all five off.
                    mSettings.put(NodeKeys.ENABLE_MAIN, value.contains("m"));
                    mSettings.put(NodeKeys.ENABLE_RADIO, value.contains("r"));
                    mSettings.put(NodeKeys.ENABLE_SYSTEM, value.contains("s"));
                    mSettings.put(NodeKeys.ENABLE_EVENTS, value.contains("e"));
                    mSettings.put(NodeKeys.ENABLE_KERNEL, value.contains("k"));
                }
            }

            // Format
            else if (token.startsWith(Options.FORMAT)) {
                // Unlike the numeric options, a missing value is stored as null here, not replaced
                // by the default.
                String value = getValueFromToken(token);
                mSettings.put(NodeKeys.FORMAT, value);
            }

            // Log Size
            else if (token.startsWith(Options.SIZE)) {
                // intVal is reset for each option. A missing value, an unparseable value, zero or
                // a negative all leave 50.
                intVal = DEFAULT_MAX_SET_SIZE;
                String value = getValueFromToken(token);
                if (value != null) {
                    try {
                        intVal = Integer.valueOf(value);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Couldn't convert " + value + " to Integer");
                    }
                    if (intVal <= 0) {
                        intVal = DEFAULT_MAX_SET_SIZE;
                    }
                }
                mSettings.put(NodeKeys.MAX_SET_SIZE, intVal);
            }

            // Keep sequential
            else if (token.equals(Options.SEQ)) {
                mSettings.put(NodeKeys.KEEP_SEQ, Boolean.TRUE);
            }

            // Use SDCARD
            else if (token.equals(Options.SDCARD)) {
                mSettings.put(NodeKeys.USE_SDCARD, Boolean.TRUE);
            }

            // Backup log sets
            else if (token.startsWith(Options.BACKUP)) {
                // Zero is kept here, unlike the size; only negative or unparseable values give 10.
                intVal = DEFAULT_MAX_BACKUP_SETS;
                String value = getValueFromToken(token);
                if (value != null) {
                    try {
                        intVal = Integer.valueOf(value);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Couldn't convert " + value + " to Integer");
                    }
                    if (intVal < 0) {
                        intVal = DEFAULT_MAX_BACKUP_SETS;
                    }
                }
                mSettings.put(NodeKeys.MAX_BACKUP_SETS, intVal);
            }
            // Nice inc
            else if (token.startsWith(Options.NICE)) {
                // Any parseable integer, negative included, is kept; only an unparseable value
                // gives 0.
                intVal = DEFAULT_NICE_INC;
                String value = getValueFromToken(token);
                if (value != null) {
                    try {
                        intVal = Integer.valueOf(value);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Couldn't convert " + value + " to Integer");
                    }
                }
                mSettings.put(NodeKeys.NICE_INC, intVal);
            }

            else {
                Log.e(TAG, "No match for token=\"" + token + "\"");
            }
        }
    }

    // *************************************************************************
    // METHOD IMPLEMENTATIONS
    // *************************************************************************

    /**
     * Returns the value for the specified token.
     *
     * @param token the string that has an option, followed by white space,
     *              followed by the value.
     * @return the value, or null if the value is not found.
     */
    private String getValueFromToken(String token) {
        // The value is everything after the first space: "--size 50" gives "50", while "--size "
        // or a token with no space gives null. Spaces after the value stay in it, so "--size 50 "
        // fails to parse.
        String value = null;
        int pos = token.indexOf(' ');
        if (-1 != pos && token.length() > (pos + 1)) {
            value = token.substring(pos + 1);
        }
        return value;
    }

    /**
     * @param key the key to get.
     * @return the value.
     */
    public Object getValue(String key) {
        // Returns null for a key that was never set.
        return mSettings.get(key);
    }

    /**
     * @return the settings.
     */
    public Map<String, Object> getAll() {
        // This is the live map, so changes made through it skip setAll and are never written to
        // the properties.
        return mSettings;
    }

    /**
     * Update all settings.
     *
     * @param newSettings the new settings.
     */
    public void setAll(Map<String, Object> newSettings) {
        // Only keys present in newSettings are compared and merged; other keys keep their values.
        // The old ENABLE value must be read before putAll so updateNative can tell a start, stop
        // or restart from a plain config update.
        boolean changed = false;
        for (Map.Entry<String, Object> newEntry : newSettings.entrySet()) {
            boolean isSame = true;
            Object oldValue = mSettings.get(newEntry.getKey());

            // A null new value matches an absent or null old value, so that entry never counts as
            // a change.
            if ((null == newEntry.getValue())) {
                if (null != oldValue) {
                    isSame = false;
                }
            } else if (!newEntry.getValue().equals(oldValue)) {
                isSame = false;
            }

            if (!isSame) {
                changed = true;
                Log.v(TAG, newEntry.getKey() + " changed from \"" + oldValue + "\"" + " to \""
                        + newEntry.getValue() + "\"");
            }
        }

        // Only update if one or more of the new settings have different
        // values.
        if (changed) {
            // Cache old run state
            boolean isRunning = Boolean.TRUE.equals(mSettings.get(NodeKeys.ENABLE));

            // Update the HashMap
            mSettings.putAll(newSettings);

            // Update native settings
            updateNative(isRunning);
        } else {
            Log.w(TAG, "New settings match old settings; nothing to do");
        }
    }

    /**
     * Updates the native settings.
     *
     * @param isRunning <code>true</code> if aplogd is currently running.
     */
    private void updateNative(boolean isRunning) {
        // Creates the start/config params using the current settings
        StringBuilder configParam = new StringBuilder();

        // Collect
        configParam.append(Options.COLLECT);
        // Produces the comma form the constructor parses. With all defaults it writes "--collect
        // mrsek,--format threadtime,--size 50,--seq,--sdcard,--backup 10,--nice 0,". With every
        // buffer off it writes "--collect " with no letters, which the constructor reads back as
        // all five off.
        configParam.append(Boolean.TRUE.equals(mSettings.get(NodeKeys.ENABLE_MAIN)) ? 'm' : "");
        configParam.append(Boolean.TRUE.equals(mSettings.get(NodeKeys.ENABLE_RADIO)) ? 'r' : "");
        configParam.append(Boolean.TRUE.equals(mSettings.get(NodeKeys.ENABLE_SYSTEM)) ? 's' : "");
        configParam.append(Boolean.TRUE.equals(mSettings.get(NodeKeys.ENABLE_EVENTS)) ? 'e' : "");
        configParam.append(Boolean.TRUE.equals(mSettings.get(NodeKeys.ENABLE_KERNEL)) ? 'k' : "");
        configParam.append(",");

        // Format
        String formatValue = (String) mSettings.get(NodeKeys.FORMAT);
        configParam.append(Options.FORMAT);
        // A null format is written as "--format ", which the constructor reads back as null.
        configParam.append(formatValue == null ? "" : formatValue);
        configParam.append(",");

        // Size
        Integer sizeValue = (Integer) mSettings.get(NodeKeys.MAX_SET_SIZE);
        // A null size, backup count or nice value leaves its option out, so the next read falls
        // back to that option's default.
        if (sizeValue != null) {
            configParam.append(Options.SIZE);
            configParam.append(sizeValue.toString());
            configParam.append(",");
        }

        // Sequential
        if (Boolean.TRUE.equals(mSettings.get(NodeKeys.KEEP_SEQ))) {
            configParam.append(Options.SEQ);
            configParam.append(",");
        }

        // Use SDCARD
        if (Boolean.TRUE.equals(mSettings.get(NodeKeys.USE_SDCARD))) {
            configParam.append(Options.SDCARD);
            configParam.append(",");
        }

        // Backup sets
        Integer backupValue = (Integer) mSettings.get(NodeKeys.MAX_BACKUP_SETS);
        if (backupValue != null) {
            configParam.append(Options.BACKUP);
            configParam.append(backupValue.toString());
            configParam.append(",");
        }

        // Nice inc
        Integer niceValue = (Integer) mSettings.get(NodeKeys.NICE_INC);
        if (niceValue != null) {
            configParam.append(Options.NICE);
            configParam.append(niceValue.toString());
            configParam.append(",");
        }

        Log.v(TAG, "Setting " + CONFIG_PROP + ": [" + configParam.toString() + "]");

        // One of a few things can happen here. aplogd can be:
        // - running, and stays running
        // - running, and is stopped
        // - stopped, and is started
        // - stopped
        boolean isEnable = Boolean.TRUE.equals(mSettings.get(NodeKeys.ENABLE));
        if (isRunning && isEnable) {
            // Have to "disable" the service, and set the new config, before re-enabling
            Log.i(TAG, "Restarting aplogd for config update");
            SystemProperties.set(ENABLE_PROP, "0");
            SystemProperties.set(CONFIG_PROP, configParam.toString());
            SystemProperties.set(ENABLE_PROP, "1");
        } else if (isRunning && (isEnable == false)) {
            Log.i(TAG, "Stopping aplogd");
            SystemProperties.set(ENABLE_PROP, "0");
            SystemProperties.set(CONFIG_PROP, configParam.toString());
        } else if ((isRunning == false) && isEnable) {
            Log.i(TAG, "Starting aplogd");
            // Config is written before enable is set, so the daemon starts with the new values.
            SystemProperties.set(CONFIG_PROP, configParam.toString());
            SystemProperties.set(ENABLE_PROP, "1");
        } else {
            Log.i(TAG, "Updating aplogd config");
            SystemProperties.set(CONFIG_PROP, configParam.toString());
        }
    }
}
