/*
 * Lets a workout entry, made of a type code and its string and image resource IDs, travel between
 * Android components as a Parcel of three ints.
 */
package emmo.golite.app.entity

import android.os.Parcel
import android.os.Parcelable

data class WorkoutItem(val type: Int, val name: Int, val icon: Int):Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in createFromParcel: type, name, then icon.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeInt(name)
        dest.writeInt(icon)
    }

    /**
     * Naming the companion CREATOR exposes it as the static field that Android looks up.
     */
    companion object CREATOR : Parcelable.Creator<WorkoutItem> {
        override fun createFromParcel(parcel: Parcel): WorkoutItem {
            return WorkoutItem(parcel.readInt(), parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<WorkoutItem?> {
            return arrayOfNulls(size)
        }
    }
}
