/*
 * Combines several root checks into one verdict, and also builds web URLs and HMAC-SHA1 hex
 * signatures. isDeviceRooted first tries to start su and checks fixed su file paths only when that
 * fails. It then always runs the RootBeer package, binary and native checks, plus two private
 * helpers that parse getprop and mount output. All of these run external commands or read the file
 * system synchronously. The verdict is kept in the shared rooted field, which each call
 * overwrites; the URL helpers resolve hosts from ServerConfig.SERVICE through getHost.
 */
package app.data

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import com.scottyab.rootbeer.RootBeer
import com.scottyab.rootbeer.RootBeerNative
import com.scottyab.rootbeer.util.QLog
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.NoSuchElementException
import java.util.Scanner
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object RootDetector {
    /**
     * Result of the most recent isDeviceRooted call; false until the first call.
     */
    var rooted = false
    /**
     * Checked only when starting su fails; any entry that exists as a regular file counts as root.
     */
    val SU_BINARY_PATHS = arrayOf(
        "/system/bin/su",
        "/system/xbin/su",
        "/system/app/SuperUser.apk",
        "/data/data/com.noshufou.android.su",
        "/data/dalvik-cache/@app@superuser.apk@classes.dex"
    )

    // File extensions of static web resources
    val STATIC_EXTENSIONS = arrayOf(
        ".png", ".jpg", ".jpeg", ".css", ".js", ".svg", ".woff", ".woff2", ".otf", ".ttf",
        "font", ".ico", ".gif"
    )

    var prefs: SharedPreferences? = null


    /**
     * COOKIE resolves to the same webHost as WEB, and API resolves to apiHost.
     */
    fun getHost(  type: ApiUrls): String {

        return when(type){
            ApiUrls.WEB->{
                ServerConfig.SERVICE.webHost
            }

            ApiUrls.WEB_LOCAL->{
                ServerConfig.SERVICE.webLocalHost
            }

            ApiUrls.API -> {//api 용도로 사용
                ServerConfig.SERVICE.apiHost
            }

            ApiUrls.COOKIE -> {// cookies belong to the web host
                ServerConfig.SERVICE.webHost
            }
        }
    }

    fun getWebUrl():String{

        val webUrl = "https://"+ getHost( ApiUrls.WEB)

        return webUrl
    }

    fun buildWebUrl(path: String): String{
        val webUrl = "https://"+ getHost( ApiUrls.WEB)+path

        return webUrl
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun hmacSha1Hex(data: String): String {
        val seed = "YOUR_HMAC_KEY"
        val keySpec = SecretKeySpec(seed.toByteArray(Charsets.UTF_8), "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(keySpec)

        val messageBytes = data.toByteArray(Charsets.UTF_8)

        // Masking with 0xff turns a negative byte into 0..255 before formatting, so -1 becomes 255
        // and prints as ff. The 20-byte SHA-1 MAC thus becomes 40 lowercase hex characters.
        return mac.doFinal(messageBytes).joinToString(separator = "") { byte ->
            "%02x".format(byte.toInt() and 0xff)
        }
    }

    fun isDeviceRooted(context: Context): Boolean {
        // Try to start su directly
        var process: Process? = null

        try {
            // exec succeeds only if an executable su can be started, which counts as root. Any
            // exception, including an IOException when su is absent, counts as not found.
            process = Runtime.getRuntime().exec("su")
            rooted = true
        } catch (e: Exception) {
            rooted = false
        }

        if (process != null) {
            // The process is only probed and never used, so it is killed at once.
            process.destroy()
        }

        // Check for su binary files
        if (!rooted) {
            var found = false
            for (path in SU_BINARY_PATHS) {
                val file = File(path)
                if (file.exists() && file.isFile) {
                    found = true
                    break
                }
            }
            rooted = found
        }

        // The RootBeer checks below run on every call, even when rooted is already true.
        val rootBeer = RootBeer(context)

        // RootBeer's own lists of root management and dangerous packages
        val rootAppsExist = rootBeer.detectRootManagementApps()

        val dangerousAppsExist = rootBeer.detectPotentiallyDangerousApps()

        // Check for "su" binary
        val suExists = rootBeer.checkForBinary("su")

        // Check for "busybox" binary
        val busyboxExists = rootBeer.checkForBinary("busybox")

        // Check build properties
        val propsExist = hasDangerousProps()

        // Check system mount points
        val mountExists = getMountRW()

        // Check test keys
        val testKeysExist = Build.TAGS?.contains("test-keys") == true

        // RootBeer native check
        val suPaths = RootBeerConst.suPaths.map { it + "su" }.toTypedArray()
        val rootBeerNative = RootBeerNative()
        rootBeerNative.setLogDebugMessages(false)
        // Any result above zero from the native check counts as root.
        val rootNativeExist = rootBeerNative.checkForRoot(suPaths) > 0

        // The result is true if su started, a su file was found, or any one of these eight checks
        // is positive.
        rooted = rooted || rootAppsExist || dangerousAppsExist || suExists || busyboxExists || propsExist || mountExists || testKeysExist || rootNativeExist
        return rooted
    }

    // Runs getprop once and reports every dangerous property value found
    private fun hasDangerousProps(): Boolean {
        // Each key maps to the value that marks a debuggable or insecure build. A getprop line
        // matches when it contains the key and the bracketed value, so "[ro.secure]: [0]" matches
        // "ro.secure" and "[0]".
        val properties = HashMap<String, String>()
        properties["ro.debuggable"] = "1"
        properties["ro.secure"] = "0"

        var process: Process? = null
        var inputStream : InputStream? = null
        try {
            process = Runtime.getRuntime().exec("getprop")
            inputStream = process.inputStream
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val getpropString: String = try {
            // The \\A delimiter makes the whole output one token. Empty output throws
            // NoSuchElementException and yields an empty string, which parses to no lines and a
            // false result.
            Scanner(inputStream).useDelimiter("\\A").use { it.next() }
        } catch (e: NoSuchElementException) {
            val message = "Error getprop, NoSuchElementException: " + e.message
            // Logged with its caller trace and stack trace under the tags "RootBeer" and "QLog"
            QLog.e(message, e)
            ""
        }
        process?.destroy()

        val parsedProps = getpropString.split("\n").dropLastWhile { it.isEmpty() }
        var propResult = false

        for (property in parsedProps) {

            for (key in properties.keys) {

                // Matching is by substring, so any property whose name contains the key is also
                // tested.
                if (property.contains(key)) {

                    val value = "[${properties[key]}]"

                    if (property.contains(value)) {

                        QLog.v(key + " = " + value + " detected!")

                        // Scanning continues after the first hit, so every matching line is
                        // logged.
                        propResult = true
                    }
                }
            }
        }

        return propResult
    }

    // Checks whether any of the protected paths is mounted read-write
    private fun getMountRW(): Boolean {

        val lines = getMountLines()
        var result = false

        // Each line is split on single spaces, with index 1 as the mount point and index 3 as the
        // option list. For example, "/dev/block/dm-0 /system ext4 rw,seclabel 0 0" gives /system
        // and rw,seclabel, which is flagged if /system is in the list.
        for (line in lines!!) {
            val mountChunks = line.split(" ")
            if (mountChunks.size < 4) {
                QLog.e("Error formatting mount line: $line")
                continue
            }
            val mountPointCheck = mountChunks[1]
            val mountOptions = mountChunks[3]

            val pathsToCheck = RootBeerConst.pathsThatShouldNotBeWritable
            for (path in pathsToCheck) {
                if (mountPointCheck.equals(path, ignoreCase = true)) {
                    val splitOptions = mountOptions.split(",")
                    for (splitOption in splitOptions) {
                        if (splitOption.equals("rw", ignoreCase = true)) {
                            QLog.v("$path path is mounted with rw permissions! $line")
                            result = true
                            // break leaves only the option loop, so the remaining paths and lines
                            // are still checked, and result never returns to false.
                            break
                        }
                    }
                }
            }
        }
        return result
    }

    // Returns the output lines of mount, or null if it could not be started
    private fun getMountLines(): List<String>? {

        var process: Process? = null
        var inputStream: InputStream? = null
        try {
            process = Runtime.getRuntime().exec("mount")
            inputStream = process.inputStream
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // inputStream stays null only when exec threw, so null means mount could not be run rather
        // than that it printed nothing.
        if (inputStream == null) {
            return null
        }


        val mountOutput = try {
            Scanner(inputStream).useDelimiter("\\A").use { it.next() }
        } catch (e: NoSuchElementException) {
            e.printStackTrace()
            ""
        }
        process?.destroy()



        // dropLastWhile removes the trailing empty strings left by a final newline.
        return mountOutput.split("\n").dropLastWhile { it.isEmpty() }
    }
}
