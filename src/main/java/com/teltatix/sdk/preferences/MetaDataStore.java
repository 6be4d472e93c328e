/*
 * Holds string metadata supplied by callers in its own SharedPreferences file, separate from the
 * internal one. put checks the entry count, then the key length, then the value length, and throws
 * MetaDataException at the first limit that fails. Reads and removals skip these checks.
 */
package com.teltatix.sdk.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class MetaDataStore {
    private SharedPreferences prefs;

    public MetaDataStore(Context context) {
        prefs = context.getSharedPreferences("com.teltatix.metadata", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }


    public void put(String key, String value) throws MetaDataException {
        validate(key, value);
        prefs.edit().putString(key, value).apply();
    }

    public void removeAll(String[] forDeletion) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : forDeletion) {
            editor.remove(key);
        }
        editor.apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public int size() {
        return prefs.getAll().size();
    }

    /**
     * The count check runs before the write and counts every stored key, so with 30 entries stored
     * even overwriting an existing key throws. A null key or value fails with NullPointerException
     * at its length check, not with MetaDataException.
     */
    private void validate(String key, String value) throws MetaDataException {
        checkCountLimit();
        checkKeyLength(key);
        checkValueLength(value);
    }

    private void checkValueLength(String value) throws MetaDataException {
        int maxValueSize = 300;
        // The limit is inclusive: a 300-character value is accepted and a 301-character value
        // throws.
        if(value.length() > maxValueSize) {
            throw new MetaDataException("String you are trying to put is too long. Max length is " + maxValueSize + " characters");
        }
    }

    private void checkCountLimit() throws MetaDataException {
        int limit = 30;
        if(size() >= limit) {
            throw new MetaDataException("Meta data count limit(" + limit +") is exceeded.");
        }
    }

    private void checkKeyLength(String key) throws MetaDataException {
        int maxLength = 30;
        if(key.length() > maxLength) {
            throw new MetaDataException("Key is too long. Max length is " + maxLength + " characters.");
        }
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
