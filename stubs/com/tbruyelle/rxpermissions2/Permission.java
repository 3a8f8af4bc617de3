// Stand-in for RxPermissions: the answer for the permissions asked together.
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name; // the permission names, joined with ", "
    public final boolean granted; // every permission granted
    public final boolean shouldShowRequestPermissionRationale; // some refused permission may still be asked for again

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
