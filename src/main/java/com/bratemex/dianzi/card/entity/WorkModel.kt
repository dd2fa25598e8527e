/*
 * LitePal-stored work record with an id and paths for its front and back images. It is Parcelable,
 * so it can travel in Intents or Bundles.
 */
package com.bratemex.dianzi.card.entity

import android.os.Parcel
import android.os.Parcelable

import org.litepal.crud.LitePalSupport

/**
 * 作品
 */
class WorkModel() :LitePalSupport(), Parcelable {
    var id = 0L

    var frontPath =""
    var reversePath=""

    /**
     * Reads in the same order writeToParcel writes: id, then front path, then back path. A null
     * string becomes empty.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        frontPath = parcel.readString()?:""
        reversePath = parcel.readString()?:""
    }

    /**
     * Changing the field order here requires the same change in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(frontPath)
        parcel.writeString(reversePath)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the object Android requires to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<WorkModel> {
        override fun createFromParcel(parcel: Parcel): WorkModel {
            return WorkModel(parcel)
        }

        override fun newArray(size: Int): Array<WorkModel?> {
            return arrayOfNulls(size)
        }
    }
}
