package com.oblazo.android.models;

/**
 * The status of a permission.
 */
public enum PermissionStatus {
    /**
     * Lowercase names, so name() gives "granted" or "denied" as written.
     */
    granted,
    denied
}
