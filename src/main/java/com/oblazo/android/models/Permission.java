/*
 * Builds a read-only snapshot of two permission states, push notifications and fine location, each
 * reported as granted or denied. getPermissions sizes its array from the PermissionType value
 * count and fills slot 0 with push and slot 1 with location.
 */
package com.oblazo.android.models;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * The type Permission.
 */
public class Permission {

    private final static String TAG = "[IND]Permissions";

    private PermissionType type;
    private PermissionStatus status;

    /**
     * Instantiates a new Permission.
     *
     * @param type   the type
     * @param status the status
     */
    private Permission(PermissionType type, PermissionStatus status) {
        this.type = type;
        this.status = status;
    }

    private static boolean checkPushPermission(Context context) {
        // This reads whether notifications are enabled for this app, which is a user setting, not
        // a manifest permission grant.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private static boolean checkLocationPermission(Context context) {
        // Only fine location counts here, so a grant of coarse location alone is reported as
        // denied.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the current state; the user is never prompted.
     */
    private static PermissionStatus locationPermissionStatus(Context context) {
        return checkLocationPermission(context) ? PermissionStatus.granted : PermissionStatus.denied;
    }

    private static PermissionStatus pushPermissionStatus(Context context) {
        return checkPushPermission(context) ? PermissionStatus.granted : PermissionStatus.denied;
    }

    /**
     * Create the Array of Permissions
     *
     * @param context The context
     * @return Array of permissions
     */
    public static Permission[] getPermissions(Context context) {
        Permission[] permissions = new Permission[PermissionType.values().length];
        permissions[0] = new Permission(PermissionType.push, pushPermissionStatus(context));
        permissions[1] = new Permission(PermissionType.location, locationPermissionStatus(context));
        return permissions;
    }

    @Override
    public String toString() {
        // For type push and status granted the result is "push permission: granted". A null type
        // leaves only the status name, and if both are null the result is an empty string.
        String result = "";
        if (type != null) {
            result += type.name() + " permission: ";
        }
        if (status != null) {
            result += status.name();
        }
        return result;
    }

}
