/*
 * Moves a PacJobOptionValue through an Android Parcel: writeToParcel and createFromParcel each
 * start a new IdentityCollection and call the static write and read. write sends an identity key
 * and, for an instance new to the collection, four ints and the value string; read takes them back
 * in that order. An instance met again in the same pass goes out as its key alone and reads back
 * as the same object.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for PacJobOptionValue; read takes the fields in the order write puts them.
 */
public class PacJobOptionValue$$Parcelable implements Parcelable, ParcelWrapper<PacJobOptionValue> {

    private PacJobOptionValue pacJobOptionValue$$0;

    /**
     * Android looks this public static field up by name to rebuild the wrapper.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<PacJobOptionValue$$Parcelable> CREATOR = new Creator<PacJobOptionValue$$Parcelable>() {

        public PacJobOptionValue$$Parcelable createFromParcel(Parcel parcel) {
            return new PacJobOptionValue$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PacJobOptionValue$$Parcelable[] newArray(int size) {
            return new PacJobOptionValue$$Parcelable[size];
        }
    };

    public PacJobOptionValue$$Parcelable(PacJobOptionValue pacJobOptionValue) {
        pacJobOptionValue$$0 = pacJobOptionValue;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh IdentityCollection per call limits shared-instance tracking to this one write.
        write(pacJobOptionValue$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * A null instance is written as the key 0 that IdentityCollection keeps for null.
     */
    public static void write(PacJobOptionValue pacJobOptionValue, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // -1 means the instance has not been written yet; any other key is written alone.
        int identity = identityCollection.getKey(pacJobOptionValue);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The key from put precedes the fields so read can store the instance under it.
            parcel.writeInt(identityCollection.put(pacJobOptionValue));
            // optionId, pacId, zoneId and ref are all ints, so moving one here but not in read
            // would silently hand each value to the wrong field.
            parcel.writeInt(pacJobOptionValue.optionId);
            parcel.writeInt(pacJobOptionValue.pacId);
            parcel.writeInt(pacJobOptionValue.zoneId);
            parcel.writeInt(pacJobOptionValue.ref);
            parcel.writeString(pacJobOptionValue.optionValue);
        }
    }

    public int describeContents() {
        // 0 means no file descriptors are in the parcel.
        return 0;
    }

    public PacJobOptionValue getParcel() {
        return pacJobOptionValue$$0;
    }

    public static PacJobOptionValue read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // A key that is known but still reserved has no instance yet, so read throws.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PacJobOptionValue) identityCollection.get(identity);
        }
        // The new instance is stored under a reserved key before its fields are read.
        int reserved = identityCollection.reserve();
        PacJobOptionValue pacJobOptionValue = new PacJobOptionValue();
        identityCollection.put(reserved, pacJobOptionValue);
        pacJobOptionValue.optionId = parcel.readInt();
        pacJobOptionValue.pacId = parcel.readInt();
        pacJobOptionValue.zoneId = parcel.readInt();
        pacJobOptionValue.ref = parcel.readInt();
        pacJobOptionValue.optionValue = parcel.readString();
        // Registered under the parcel's key so a later reference to it returns this object.
        identityCollection.put(identity, pacJobOptionValue);
        return pacJobOptionValue;
    }
}
