/*
 * Exposes the daemon's logging settings through the shared settings provider, backed by the enable
 * and config system properties via NativeSettings. Every read and write builds a fresh
 * NativeSettings, whose constructor parses the current properties, so no state is kept between
 * calls and each call sees the latest values. Writes go through setAll, which rewrites the
 * properties only when some value differs. onCreate declares one child for each NodeKeys key and
 * commits the tree once.
 */
package com.motorola.android.settings.aplogd;

import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.motorola.android.settings.shared.SharedSettings;
import com.motorola.android.settings.shared.SharedSettingsProvider;

import java.util.Map;

/**
 * Provides access to the Android Platform Logger Daemon's settings controls.
 */
public class Provider extends SharedSettingsProvider {

    // *************************************************************************
    // CONSTANTS
    // *************************************************************************

    /**
     * The log tag to use.
     */
    private static final String TAG = "AplogdSettings";

    /**
     * The authority for this provider.
     */
    public static final String AUTHORITY = Provider.class.getPackage().getName();

    // *************************************************************************
    // CONSTRUCTORS
    // *************************************************************************

    /**
     * Creates the provider.
     */
    public Provider() {
        super(TAG);
    }

    // *************************************************************************
    // METHOD IMPLEMENTATIONS -- SharedSettingsProvider
    // *************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isValueOverridden(String key) {
        // Every value is always reported as overridden
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object onReadValue(String key) {
        // A new instance per read re-parses both properties, so changes made outside this provider
        // show up at once; a key that is not in the map yields null.
        NativeSettings settings = new NativeSettings();
        return settings.getValue(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onWriteValues(Map<String, Object> valuesMap) {
        // The fresh instance holds the current values that setAll compares against, so a map with
        // only one key keeps the other settings as they are in the written config string.
        NativeSettings settings = new NativeSettings();
        settings.setAll(valuesMap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getSettingsVersion() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(SharedSettings settings) {
        Log.i(TAG, "Populating settings");

        SharedSettings.RootItem root = settings.getRootItem();
        root.setFriendlyName("aplogd");
        root.setSummary("Captures logcat and kernel logs and stores them to the file system.");

        // Each child's type must match what NativeSettings stores: Boolean for flags, String for
        // FORMAT, Integer for the three numbers. updateNative casts FORMAT to String and the
        // numbers to Integer, so a value of another type would throw ClassCastException on write.
        SharedSettings.BooleanItem enable = root.createBooleanChild(NodeKeys.ENABLE);
        enable.setFriendlyName("Enable");
        enable.setSummary("Enables aplogd.");

        // Log to
        root.createBooleanChild(NodeKeys.ENABLE_MAIN).setFriendlyName("Main");

        root.createBooleanChild(NodeKeys.ENABLE_RADIO).setFriendlyName("Radio");

        root.createBooleanChild(NodeKeys.ENABLE_SYSTEM).setFriendlyName("System");

        root.createBooleanChild(NodeKeys.ENABLE_EVENTS).setFriendlyName("Events");

        root.createBooleanChild(NodeKeys.ENABLE_KERNEL).setFriendlyName("Kernel");

        SharedSettings.BooleanItem useSDCard = root.createBooleanChild(NodeKeys.USE_SDCARD);
        useSDCard.setFriendlyName("Use SDCard");
        useSDCard.setSummary("Store to the SDCard if available.");

        SharedSettings.StringItem logFormat = root.createStringChild(NodeKeys.FORMAT);
        logFormat.setFriendlyName("Log Format");
        logFormat.setSummary("The logcat format option for the lines in the log.");

        // On read, a size of zero or less is replaced by 50, so a stored 0 reads back as 50.
        SharedSettings.IntegerItem maxLogSetSize = root.createIntegerChild(NodeKeys.MAX_SET_SIZE);
        maxLogSetSize.setFriendlyName("Max Log Set Size");
        maxLogSetSize.setSummary("The maximum total size for all files in a set of logs.");

        // On read, a negative count is replaced by 10, while 0 is kept.
        SharedSettings.IntegerItem maxBackupSets = root.createIntegerChild(NodeKeys.MAX_BACKUP_SETS);
        maxBackupSets.setFriendlyName("Max Backup Sets");
        maxBackupSets.setSummary("The maximum number of backup log sets to keep.");

        SharedSettings.BooleanItem keepSeq = root.createBooleanChild(NodeKeys.KEEP_SEQ);
        keepSeq.setFriendlyName("Keep logs sequential");
        keepSeq.setSummary("Attempt to keep logs sequential when switching from "
                + "internal to external storage, by moving them from internal to "
                + "external instead of creating a new set.");

        // Any integer is accepted here, including negative ones, and an unparsable value reads
        // back as 0.
        SharedSettings.IntegerItem niceInc = root.createIntegerChild(NodeKeys.NICE_INC);
        niceInc.setFriendlyName("Nice-ness Increment");
        niceInc.setSummary("The amount to increase the nice-ness (reduce priority) of the logger task.");

        // A failed commit is only logged and the populated items are not retried.
        try {
            settings.commit();
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Commit failed", e);
        } catch (RemoteException e) {
            Log.wtf(TAG, "Commit failed", e);
        }
    }

}
