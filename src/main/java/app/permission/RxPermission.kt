package app.permission

import android.app.Activity
import com.gun0912.tedpermission.rx2.TedPermission

/**
 * TedPermission's rx2 request builder, made for the activity that asks. The setters are the
 * builder's own; requestPermissions starts the check with the listener set on the builder.
 */
class RxPermission(val activity: Activity) : TedPermission.Builder() {

    fun requestPermissions() {
        checkPermissions()
    }
}
