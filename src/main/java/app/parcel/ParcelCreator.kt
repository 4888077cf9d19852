package app.parcel

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import app.intentsender.IntentSenderRequest

/**
 * Creator of IntentSenderRequest (kind 12, as its CREATOR passes): reads sender, intent, mask and
 * values in the order writeToParcel wrote them.
 */
class ParcelCreator(@JvmField val kind: Int) : Parcelable.Creator<IntentSenderRequest> {

    override fun createFromParcel(source: Parcel): IntentSenderRequest = IntentSenderRequest(
        source.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!,
        source.readParcelable<Intent>(Intent::class.java.classLoader),
        source.readInt(),
        source.readInt()
    )

    override fun newArray(size: Int): Array<IntentSenderRequest?> = arrayOfNulls(size)
}
