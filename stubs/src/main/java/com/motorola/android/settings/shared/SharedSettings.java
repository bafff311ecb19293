/*
 * Stand-in for the device's shared settings framework, which no package registry serves: the tree
 * of settings a SharedSettingsProvider publishes, with only the members its callers use.
 */
package com.motorola.android.settings.shared;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The settings tree: a root and its children, published by {@link #commit()}.
 */
public class SharedSettings {

    /**
     * A setting: its key, type, friendly name and summary.
     */
    public static class Item {
        final String mKey;
        final String mType;
        String mFriendlyName;
        String mSummary;

        Item(String key, String type) {
            mKey = key;
            mType = type;
        }

        public void setFriendlyName(String friendlyName) {
            mFriendlyName = friendlyName;
        }

        public void setSummary(String summary) {
            mSummary = summary;
        }
    }

    public static class BooleanItem extends Item {
        BooleanItem(String key) {
            super(key, "boolean");
        }
    }

    public static class StringItem extends Item {
        StringItem(String key) {
            super(key, "string");
        }
    }

    public static class IntegerItem extends Item {
        IntegerItem(String key) {
            super(key, "integer");
        }
    }

    /**
     * The root of the tree, which has no key and creates the children.
     */
    public class RootItem extends Item {
        RootItem() {
            super(null, "root");
        }

        public BooleanItem createBooleanChild(String key) {
            return add(new BooleanItem(key));
        }

        public StringItem createStringChild(String key) {
            return add(new StringItem(key));
        }

        public IntegerItem createIntegerChild(String key) {
            return add(new IntegerItem(key));
        }
    }

    private final List<Item> mCreated = new ArrayList<Item>();

    private final RootItem mRoot = add(new RootItem());

    private List<Item> mCommitted = Collections.emptyList();

    private <T extends Item> T add(T item) {
        mCreated.add(item);
        return item;
    }

    public RootItem getRootItem() {
        return mRoot;
    }

    /**
     * Publishes the items created so far, the root first.
     */
    public void commit() throws OperationApplicationException, RemoteException {
        mCommitted = new ArrayList<Item>(mCreated);
    }

    List<Item> getCommittedItems() {
        return mCommitted;
    }
}
