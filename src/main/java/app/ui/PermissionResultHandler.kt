/*
 * Turns a result into one of a BaseFragment's callbacks, chosen by kind. Kinds 0, 2 and 4 read the
 * result as a TedPermissionResult and branch on isGranted. Kinds 1, 3 and 5 report denial without
 * reading the result, and any other kind calls onBackPressed on the fragment's activity.
 */
package app.ui

import com.gun0912.tedpermission.TedPermissionResult
import kotlin.jvm.internal.Lambda

class PermissionResultHandler(
    private val fragment: BaseFragment<*>,
    private val kind: Int,
) : Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(result: Any?) {
        // the kind selects which callback of the fragment this handler stands for
        when (kind) {
            0 -> {
                // The cast throws when the result is null or is not a TedPermissionResult.
                if ((result as TedPermissionResult).isGranted) {
                    fragment.onFirstPermissionGranted()
                } else {
                    fragment.onFirstPermissionDenied()
                }
            }
            1 -> fragment.onFirstPermissionDenied()
            2 -> {
                if ((result as TedPermissionResult).isGranted) {
                    fragment.onSecondPermissionGranted()
                } else {
                    fragment.onSecondPermissionDenied()
                }
            }
            3 -> fragment.onSecondPermissionDenied()
            4 -> {
                if ((result as TedPermissionResult).isGranted) {
                    fragment.onSecondPermissionGranted()
                } else {
                    fragment.onSecondPermissionDenied()
                }
            }
            5 -> fragment.onSecondPermissionDenied()
            else -> fragment.requireActivity().onBackPressed()
        }
    }

}
