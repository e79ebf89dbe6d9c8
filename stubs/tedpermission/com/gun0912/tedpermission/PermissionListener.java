/*
 * Stand-in for TedPermission 2.x (not served in the form the app calls): the listener of a check.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
