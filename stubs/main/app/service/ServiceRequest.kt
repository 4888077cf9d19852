// Stand-in for Play services' GetServiceRequest, whose full constructor and fields are package-private.
package app.service

import android.accounts.Account
import android.os.Bundle
import android.os.IBinder
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.Scope

/**
 * Only holds values: unlike Play services' GetServiceRequest, which is a SafeParcelable, it cannot
 * be written to a Parcel.
 */
class ServiceRequest(
    val version: Int,
    val serviceId: Int,
    val clientVersion: Int,
    var callingPackage: String?,
    val accountAccessor: IBinder?,
    var scopes: Array<Scope>,
    var extras: Bundle,
    val account: Account?,
    var defaultFeatures: Array<Feature>,
    var apiFeatures: Array<Feature>,
    val supportsConnectionInfo: Boolean,
    val apiFeaturesFlags: Int,
    val requestingTelemetryConfiguration: Boolean,
    val attributionTag: String?
) {
    companion object {
        @JvmField
        val DEFAULT_SCOPES: Array<Scope> = arrayOf()

        @JvmField
        val DEFAULT_FEATURES: Array<Feature> = arrayOf()
    }
}
