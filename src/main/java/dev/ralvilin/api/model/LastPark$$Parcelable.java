/*
 * Moves a LastPark through an Android Parcel: CREATOR and writeToParcel each start a fresh
 * IdentityCollection and hand off to the static read and write. write puts an identity key first
 * and, for an instance not yet seen in that collection, the four fields after it; read mirrors
 * this and returns the earlier instance when the key is already known. The calls must pair by
 * type, so a field added to only one side shifts every later value.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for LastPark; read takes the fields in the order write puts them.
 */
public class LastPark$$Parcelable implements Parcelable, ParcelWrapper<LastPark> {

    private LastPark lastPark$$0;

    /**
     * Android looks this public static field up by name to rebuild the wrapper from a parcel.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<LastPark$$Parcelable> CREATOR = new Creator<LastPark$$Parcelable>() {

        public LastPark$$Parcelable createFromParcel(Parcel parcel) {
            return new LastPark$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public LastPark$$Parcelable[] newArray(int size) {
            return new LastPark$$Parcelable[size];
        }
    };

    public LastPark$$Parcelable(LastPark lastPark) {
        lastPark$$0 = lastPark;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection per call means shared instances are tracked within one write
        // only.
        write(lastPark$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * A null instance is written as the key 0 that IdentityCollection keeps for null.
     */
    public static void write(LastPark lastPark, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey gives -1 for an instance not yet in this collection; any other key means it was
        // already written, so only the key goes out.
        int identity = identityCollection.getKey(lastPark);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put stores the instance and returns its new key, which is written before the fields
            // so read can register the instance under it.
            parcel.writeInt(identityCollection.put(lastPark));
            parcel.writeString(lastPark.parkType);
            parcel.writeString(lastPark.time);
            parcel.writeString(lastPark.lastTime);
            // A long, so read must take it with readLong at this same position.
            parcel.writeLong(lastPark.timeDiff);
        }
    }

    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public LastPark getParcel() {
        return lastPark$$0;
    }

    public static LastPark read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // A known key that is still only reserved has no finished instance behind it, so read
            // throws rather than return the placeholder.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (LastPark) identityCollection.get(identity);
        }
        int reserved = identityCollection.reserve();
        // The instance is stored under a reserved key before its fields are read.
        LastPark lastPark = new LastPark();
        identityCollection.put(reserved, lastPark);
        lastPark.parkType = parcel.readString();
        lastPark.time = parcel.readString();
        lastPark.lastTime = parcel.readString();
        lastPark.timeDiff = parcel.readLong();
        // Stored under the key read from the parcel, so a later entry with the same key returns
        // this same object.
        identityCollection.put(identity, lastPark);
        return lastPark;
    }
}
