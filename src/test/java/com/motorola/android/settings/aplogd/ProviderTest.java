/*
 * Checks that the settings Provider maps its children onto two system properties. Queries list the
 * tree and read each value from the enable flag and a comma-separated config string. Updates write
 * those properties back. Each test either seeds the properties through the shadow and reads the
 * values, or writes values and checks the properties and the readback.
 */
package com.motorola.android.settings.aplogd;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reaches the Provider the manifest declares through a ContentResolver; Robolectric's
 * SystemProperties shadow stands in for the device's properties.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    /**
     * A URI ending in "/" has no last path segment, so a query on it lists the root row and every
     * child; read() appends a key to select one child.
     */
    private static final Uri URI = Uri.parse("content://" + Provider.AUTHORITY + "/");
    private static final String ENABLE_PROP = "persist.log.aplogd.enable";
    private static final String CONFIG_PROP = "persist.log.aplogd.config";

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** Every child's key and value, in the order the query lists them. */
    private Map<String, String> readAll() {
        Map<String, String> values = new LinkedHashMap<String, String>();
        try (Cursor cursor = mResolver.query(URI, null, null, null, null)) {
            // Moving to the first row and then calling moveToNext skips the root row, whose key is
            // null, so the map holds only the children.
            cursor.moveToFirst();
            while (cursor.moveToNext()) {
                // Column 0 is the key; the value is found by column name.
                values.put(cursor.getString(0), cursor.getString(cursor.getColumnIndexOrThrow("value")));
            }
        }
        return values;
    }

    /** One child's value, queried by its key alone. */
    private String read(String key) {
        try (Cursor cursor = mResolver.query(Uri.withAppendedPath(URI, key), null, null, null, null)) {
            // A key URI must match exactly one child; the root row is never included.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow("value"));
        }
    }

    @Test
    public void publishesSettingsTree() {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = mResolver.query(URI, null, null, null, null)) {
            // A fresh cursor sits before the first row, so this loop visits every row, the root
            // included.
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ')
                        .append(cursor.getString(2)).append('\n');
            }
            // The root row's value column holds the settings version, which is 1 here.
            cursor.moveToFirst();
            assertEquals("1", cursor.getString(cursor.getColumnIndexOrThrow("value")));
        }
        // Each line is key, type and friendly name; the root's null key prints as "null".
        assertEquals("null root aplogd\nenable boolean Enable\nenable_main boolean Main\n"
                + "enable_radio boolean Radio\nenable_system boolean System\n"
                + "enable_events boolean Events\nenable_kernel boolean Kernel\n"
                + "use_sdcard boolean Use SDCard\nformat string Log Format\n"
                + "max_set_size integer Max Log Set Size\nmax_backup_sets integer Max Backup Sets\n"
                + "keep_seq boolean Keep logs sequential\nnice_inc integer Nice-ness Increment\n",
                rows.toString());
    }

    @Test
    public void readsDefaultsThenProperties() {
        // With neither property set, every value is its default.
        assertEquals("{enable=false, enable_main=true, enable_radio=true, enable_system=true, "
                + "enable_events=true, enable_kernel=true, use_sdcard=true, format=threadtime, "
                + "max_set_size=50, max_backup_sets=10, keep_seq=true, nice_inc=0}", readAll().toString());

        SystemProperties.set(ENABLE_PROP, "1");
        // The --collect letters switch buffers on, so "mk" leaves only main and kernel on. "--size
        // 0" still reads as the default 50, while "--backup 0" reads as 0. Because --seq and
        // --sdcard are absent, keep_seq and use_sdcard read false.
        SystemProperties.set(CONFIG_PROP, "--collect mk,--format brief,--size 0,--backup 0,--nice -5");
        assertEquals("{enable=true, enable_main=true, enable_radio=false, enable_system=false, "
                + "enable_events=false, enable_kernel=true, use_sdcard=false, format=brief, "
                + "max_set_size=50, max_backup_sets=0, keep_seq=false, nice_inc=-5}", readAll().toString());
    }

    @Test
    public void writesConfigAndStartsDaemon() {
        ContentValues values = new ContentValues();
        values.put(NodeKeys.ENABLE, true);
        values.put(NodeKeys.MAX_SET_SIZE, 80);
        // The update returns the number of keys written, here 2.
        assertEquals(2, mResolver.update(URI, values, null, null));
        assertEquals("1", SystemProperties.get(ENABLE_PROP));
        // The config is rebuilt in full from every value, including the unwritten defaults. The
        // letters "mrsek" mean all five buffers are on, and each option ends with a comma.
        assertEquals("--collect mrsek,--format threadtime,--size 80,--seq,--sdcard,--backup 10,--nice 0,",
                SystemProperties.get(CONFIG_PROP));

        // Clearing first means only the five buffer flags are written. Enable and the size of 80
        // from the earlier write persist.
        values.clear();
        for (String key : new String[] {NodeKeys.ENABLE_MAIN, NodeKeys.ENABLE_RADIO,
                NodeKeys.ENABLE_SYSTEM, NodeKeys.ENABLE_EVENTS, NodeKeys.ENABLE_KERNEL}) {
            values.put(key, false);
        }
        mResolver.update(URI, values, null, null);
        assertEquals("{enable=true, enable_main=false, enable_radio=false, enable_system=false, "
                + "enable_events=false, enable_kernel=false, use_sdcard=true, format=threadtime, "
                + "max_set_size=80, max_backup_sets=10, keep_seq=true, nice_inc=0}", readAll().toString());
    }

    @Test
    public void writesNothingWhenValuesMatch() {
        // Both written values equal what is already read: enable defaults to false and the size
        // comes from this config.
        SystemProperties.set(CONFIG_PROP, "--size 50");
        ContentValues values = new ContentValues();
        values.put(NodeKeys.ENABLE, false);
        values.put(NodeKeys.MAX_SET_SIZE, 50);
        mResolver.update(URI, values, null, null);
        // Neither property is written. The unset enable property stays "", and the config keeps
        // its short form instead of being rebuilt.
        assertEquals("", SystemProperties.get(ENABLE_PROP));
        assertEquals("--size 50", SystemProperties.get(CONFIG_PROP));
    }

    @Test
    public void readsMalformedConfigAsDefaults() {
        // An empty --collect turns all five buffers off, and an empty --format reads as null. A
        // non-numeric size, a negative backup and a non-numeric nice fall back to 50, 10 and 0.
        // The unknown entry and the empty entry are ignored, and --seq is still honoured.
        SystemProperties.set(CONFIG_PROP, "--collect ,--format ,--size x,--backup -1,--nice y,bogus,,--seq");
        assertEquals("{enable=false, enable_main=false, enable_radio=false, enable_system=false, "
                + "enable_events=false, enable_kernel=false, use_sdcard=false, format=null, "
                + "max_set_size=50, max_backup_sets=10, keep_seq=true, nice_inc=0}", readAll().toString());
    }

    @Test
    public void restartsThenStopsRunningDaemon() {
        SystemProperties.set(ENABLE_PROP, "1");
        ContentValues values = new ContentValues();
        values.put(NodeKeys.NICE_INC, 3);
        // With enable already "1", writing only the nice value leaves the enable property at "1".
        mResolver.update(URI, values, null, null);
        assertEquals("1", SystemProperties.get(ENABLE_PROP));
        assertEquals("3", read(NodeKeys.NICE_INC));

        // The values still hold nice 3, so this write also carries enable false.
        values.put(NodeKeys.ENABLE, false);
        mResolver.update(URI, values, null, null);
        // Turning enable off sets the property to "0", and the config is still rewritten with nice
        // 3.
        assertEquals("0", SystemProperties.get(ENABLE_PROP));
        assertEquals("--collect mrsek,--format threadtime,--size 50,--seq,--sdcard,--backup 10,--nice 3,",
                SystemProperties.get(CONFIG_PROP));
    }

    @Test
    public void writesNullFormatAndSizeThatReadBack() {
        ContentValues values = new ContentValues();
        values.putNull(NodeKeys.FORMAT);
        values.putNull(NodeKeys.MAX_SET_SIZE);
        // A null format is written as "--format " with an empty argument, while a null size drops
        // --size entirely.
        mResolver.update(URI, values, null, null);
        assertEquals("--collect mrsek,--format ,--seq,--sdcard,--backup 10,--nice 0,",
                SystemProperties.get(CONFIG_PROP));
        // The empty format argument reads back as null, and the missing size reads back as the
        // default 50.
        assertEquals(null, read(NodeKeys.FORMAT));
        assertEquals("50", read(NodeKeys.MAX_SET_SIZE));
    }
}
