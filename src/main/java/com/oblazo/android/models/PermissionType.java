package com.oblazo.android.models;

/**
 * The permissions the SDK reports.
 */
public enum PermissionType {
    /**
     * Lowercase names, so name() gives "push" or "location" as written.
     */
    push,
    location
}
