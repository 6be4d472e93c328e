/*
 * Checked exception thrown by MetaDataStore.put when an entry breaks one of its storage limits.
 */
package com.teltatix.sdk.preferences;

public class MetaDataException extends Exception {
    public MetaDataException(String message) {
        super(message);
    }
}
