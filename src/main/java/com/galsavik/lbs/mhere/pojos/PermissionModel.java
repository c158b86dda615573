/*
 * Pairs a permission string with a name for it; both fields are null until set, and neither is
 * checked.
 */
package com.galsavik.lbs.mhere.pojos;

public class PermissionModel {

    String permission;
    String permissionName;

    public String getPermission() {
        return permission;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

}
