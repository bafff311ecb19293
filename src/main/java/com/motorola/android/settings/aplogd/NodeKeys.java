package com.motorola.android.settings.aplogd;

/**
 * A definition of keys used for the settings.
 */
public final class NodeKeys {

    // *************************************************************************
    // CONSTANTS
    // *************************************************************************

    /**
     * Whether the logging process is enabled.
     */
    public static final String ENABLE = "enable";

    /**
     * Whether the main log ring buffer is captured.
     */
    public static final String ENABLE_MAIN = "enable_main";

    /**
     * Whether the radio log ring buffer is captured.
     */
    public static final String ENABLE_RADIO = "enable_radio";

    /**
     * Whether the system ring buffer is captured.
     */
    public static final String ENABLE_SYSTEM = "enable_system";

    /**
     * Whether the event ring buffer is captured.
     */
    public static final String ENABLE_EVENTS = "enable_events";

    /**
     * Whether the kernel log ring buffer is captured.
     */
    public static final String ENABLE_KERNEL = "enable_kernel";

    /**
     * Whether the logs are stored on the SDCard (if available).
     */
    public static final String USE_SDCARD = "use_sdcard";

    /**
     * The log format.
     */
    public static final String FORMAT = "format";

    /**
     * The maximum cumulative size of the log set.
     */
    public static final String MAX_SET_SIZE = "max_set_size";

    /**
     * The maximum number of log sets to keep for backup.
     */
    public static final String MAX_BACKUP_SETS = "max_backup_sets";

    /**
     * Determines if the current log is rearranged so its first file is the
     * first file originally created when transitioning to the SDCard.
     */
    public static final String KEEP_SEQ = "keep_seq";

    /**
     * The "nice inc" value for the capture threads.
     */
    public static final String NICE_INC = "nice_inc";

    // *************************************************************************
    // CONSTRUCTORS
    // *************************************************************************

    /**
     * Disable constructions of this class.
     */
    private NodeKeys() {
        // Throws even when reached through reflection. These strings are both the NativeSettings
        // map keys and the node names Provider creates, so renaming one changes the stored key and
        // the exposed node together. Every node in Provider must use a key that NativeSettings
        // fills, or reads of that node return null.
        throw new AssertionError();
    }
}
