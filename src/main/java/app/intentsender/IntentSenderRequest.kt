/*
 * Wraps an IntentSender, an optional fill-in Intent and a flag mask/value pair as a Parcelable, so
 * the request can cross a Parcel boundary.
 */
package app.intentsender

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator
import kotlin.jvm.JvmField

class IntentSenderRequest(
    val intentSender: IntentSender,
    val intent: Intent?,
    val flagsMask: Int,
    val flagsValues: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in a fixed order (sender, intent, mask, values), and the reader behind
     * CREATOR must read them back in that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        dest.writeParcelable(intent, flags)
        dest.writeInt(flagsMask)
        dest.writeInt(flagsValues)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntentSenderRequest> = ParcelCreator(12)
    }
}
