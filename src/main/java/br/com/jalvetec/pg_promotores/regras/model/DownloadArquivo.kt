/*
 * Tracks the state of one file download and passes it between Android components as a Parcelable.
 * Progress, sizes and the start and success flags live in plain mutable fields. writeToParcel and
 * the Parcel constructor must handle the fields in exactly the same order. CREATOR rebuilds
 * instances through that constructor.
 */
package br.com.jalvetec.pg_promotores.regras.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class DownloadArquivo() : Parcelable {
    var progress: Int = 0
    var currentFileSize: Int = 0
    var totalFileSize: Int = 0
    var onSuccess: Boolean = false
    var msgError: String? = null
    var posicao: Int? = null
    var onStarted: Boolean = false
    var uriFile: Uri? = null
    var mimeType: String? = ""

    /**
     * Reads mirror writeToParcel field by field; any reorder or new field must change both methods
     * together.
     */
    constructor(parcel: Parcel) : this() {
        progress = parcel.readInt()
        currentFileSize = parcel.readInt()
        totalFileSize = parcel.readInt()
        // Booleans travel as a single byte, so 1 reads back as true and 0 as false.
        onSuccess = parcel.readByte() != 0.toByte()
        msgError = parcel.readString()
        // readValue restores a null or boxed Int written by writeValue, so a missing posicao
        // survives the round trip.
        posicao = parcel.readValue(Int::class.java.classLoader) as? Int
        onStarted = parcel.readByte() != 0.toByte()
        uriFile = parcel.readParcelable<Parcelable>(Uri::class.java.classLoader) as? Uri
        mimeType = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(progress)
        dest.writeInt(currentFileSize)
        dest.writeInt(totalFileSize)
        dest.writeByte(if (onSuccess) 1 else 0)
        dest.writeString(msgError)
        dest.writeValue(posicao)
        dest.writeByte(if (onStarted) 1 else 0)
        dest.writeParcelable(uriFile, flags)
        dest.writeString(mimeType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR, which the named companion object supplies.
     */
    companion object CREATOR : Parcelable.Creator<DownloadArquivo> {
        override fun createFromParcel(parcel: Parcel): DownloadArquivo {
            return DownloadArquivo(parcel)
        }

        override fun newArray(size: Int): Array<DownloadArquivo?> {
            return arrayOfNulls(size)
        }
    }

}
