/*
 * Reads session values from RootDetector.prefs, with fallback strings when prefs is null or a key
 * is missing.
 */
package app.data

import android.text.TextUtils
import dralalia.app.rest.model.common.GeoLocation

object AuthPrefs {

    fun clearSession() {
        // Keys are overwritten with empty strings, not removed, each in its own commit.
        RootDetector.prefs?.edit()?.putString("USER_LOGIN_DATA", "")?.commit()
        RootDetector.prefs?.edit()?.putString("JWT_TOKEN", "")?.commit()
    }

    fun getAuthorization(): String {
        return RootDetector.prefs?.getString("APP_AUTHORIZATION", "") ?: ""
    }

    fun getAppVersion(): String {
        return RootDetector.prefs?.getString("APP_VERSION", "2.5.3") ?: "2.5.3"
    }

    fun getJwtToken(): String {
        return RootDetector.prefs?.getString("JWT_TOKEN", "") ?: ""
    }

    fun getGeoLocation(): GeoLocation? {
        val json = RootDetector.prefs?.getString("GEO_LOCATION", "{}") ?: "{}"
        // Only a stored empty string gives a fresh GeoLocation; a missing key passes "{}" to
        // JsonUtils.
        if (TextUtils.isEmpty(json)) {
            return GeoLocation()
        }
        return JsonUtils.fromJson(GeoLocation::class.java, json)
    }
}
