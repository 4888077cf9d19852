/*
 * Android Service that registers itself as a location listener as soon as it is constructed. It
 * uses the network provider, the GPS provider or both, depending on which are enabled. For each
 * update it looks up one street address and wraps the coordinates and address in a GeoLocation. It
 * then stores that as JSON under GEO_LOCATION in the shared preferences, replacing the previous
 * value. Failures in registering or in handling an update are only logged.
 */
package app.notify

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import app.data.JsonUtils
import app.data.RootDetector
import com.google.android.gms.maps.model.LatLng
import dralalia.app.rest.model.common.GeoLocation
import app.log.DebugLog
import java.util.Locale

class LocationService(val context: Context) : Service(), LocationListener {

    /**
     * This property initializer runs before the init block below, so the manager is ready when
     * registration starts.
     */
    val locationManager: LocationManager =
        context.getSystemService(LOCATION_SERVICE) as LocationManager

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    init {
        try {
            // A disabled provider is skipped, and with both disabled nothing registers and no
            // location is ever stored.
            val isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val isNetWorkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            // Updates at most every 60 seconds or 10 meters
            if (isGPSEnable || isNetWorkEnable) {
                if (isNetWorkEnable) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        60000L, 10.0f, this)
                    locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                }
                if (isGPSEnable) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        60000L, 10.0f, this)
                    locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                }
            }
        } catch (ignored: Exception) {
            DebugLog.log()
        }
    }

    /**
     * Called for updates from either registered provider, and each call overwrites the stored
     * value.
     */
    override fun onLocationChanged(location: Location) {
        try {
            val latLng = LatLng(location.latitude, location.longitude)

            // Asks for at most one address. Geocoder may block on network I/O here.
            val addressList =
                Geocoder(context, Locale.getDefault())
                    .getFromLocation(latLng.latitude, latLng.longitude, 1)

            // No result, or a result without a first address line, gives an empty address.
            val address = if (addressList.isNullOrEmpty()) {
                ""
            } else {
                addressList.first().getAddressLine(0) ?: ""
            }

            val geoLocation = GeoLocation(
                latLng.latitude,
                latLng.longitude,
                address
            )
            // For example, latitude 37.5 and longitude 127.0 with no address found store those two
            // numbers with an empty address.
            val geoStr = JsonUtils.toJson(geoLocation)
            DebugLog.log()
            // commit writes synchronously, and if prefs is null nothing is stored.
            RootDetector.prefs?.edit()?.putString("GEO_LOCATION", geoStr)?.commit()
        } catch (ignored: Exception) {
            DebugLog.log()
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

    override fun onProviderEnabled(provider: String) = Unit

    override fun onProviderDisabled(provider: String) = Unit
}
