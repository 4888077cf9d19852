package app.rx

import app.permission.RxPermission
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermissionResult
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * kind 22 runs the permission request of target (an RxPermission) and hands its outcome to the
 * emitter: granted gives a result without denied permissions, denied gives one with the denied
 * list. A failure while starting the request goes to onError.
 */
class SubscribeLambda(
    private val kind: Int,
    private val target: Any?,
) : SingleOnSubscribe<Any> {

    override fun subscribe(emitter: SingleEmitter<Any>) {
        when (kind) {
            22 -> {
                val request = target as RxPermission
                try {
                    request.setPermissionListener(object : PermissionListener {
                        override fun onPermissionGranted() {
                            emitter.onSuccess(TedPermissionResult(null))
                        }

                        override fun onPermissionDenied(deniedPermissions: List<String>) {
                            emitter.onSuccess(TedPermissionResult(deniedPermissions))
                        }
                    })
                    request.requestPermissions()
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }
    }
}
