/*
 * Stand-in for the device's shared settings framework, which no package registry serves: the
 * ContentProvider that publishes a SharedSettings tree, reads its values and hands writes on.
 */
package com.motorola.android.settings.shared;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves content://AUTHORITY/ (the root and every child) and content://AUTHORITY/KEY (one child).
 */
public abstract class SharedSettingsProvider extends ContentProvider {

    private static final String[] COLUMNS = {
        "key", "type", "friendly_name", "summary", "value", "overridden"
    };

    private final String mTag;

    private SharedSettings mSettings;

    protected SharedSettingsProvider(String tag) {
        mTag = tag;
    }

    public abstract String getAuthority();

    protected abstract int getSettingsVersion();

    protected abstract void onCreate(SharedSettings settings);

    protected abstract Object onReadValue(String key);

    protected abstract void onWriteValues(Map<String, Object> valuesMap);

    protected abstract boolean isValueOverridden(String key);

    @Override
    public boolean onCreate() {
        Log.i(mTag, "Creating settings for " + getAuthority());
        mSettings = new SharedSettings();
        onCreate(mSettings);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String key = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (SharedSettings.Item item : mSettings.getCommittedItems()) {
            // The root has no key, so it is listed only for content://AUTHORITY/.
            boolean isRoot = item.mKey == null;
            if (key == null || key.equals(item.mKey)) {
                cursor.addRow(new Object[] {
                    item.mKey, item.mType, item.mFriendlyName, item.mSummary,
                    isRoot ? getSettingsVersion() : onReadValue(item.mKey),
                    !isRoot && isValueOverridden(item.mKey) ? 1 : 0
                });
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Map<String, Object> valuesMap = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            valuesMap.put(entry.getKey(), entry.getValue());
        }
        Log.i(mTag, "Writing " + valuesMap.keySet());
        onWriteValues(valuesMap);
        return valuesMap.size();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
