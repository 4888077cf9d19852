// Stand-in for BaseGmsClient's private static default feature list (empty).
package app.service

import com.google.android.gms.common.Feature

object ServiceDefaults {
    @JvmField
    val FEATURES: Array<Feature> = arrayOf()
}
