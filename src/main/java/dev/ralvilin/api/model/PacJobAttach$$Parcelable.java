/*
 * Moves a PacJobAttach through an Android Parcel: writeToParcel and createFromParcel each start a
 * new IdentityCollection and call the static write and read. write sends an identity key and, for
 * an unseen instance, three ints, two strings and the date; read takes them back in that order. An
 * instance already written in the same pass goes out as its key alone and reads back as the same
 * object.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for PacJobAttach; read takes the fields in the order write puts them.
 */
public class PacJobAttach$$Parcelable implements Parcelable, ParcelWrapper<PacJobAttach> {

    private PacJobAttach pacJobAttach$$0;

    /**
     * Android finds this public static field by name to recreate the wrapper from a parcel.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<PacJobAttach$$Parcelable> CREATOR = new Creator<PacJobAttach$$Parcelable>() {

        public PacJobAttach$$Parcelable createFromParcel(Parcel parcel) {
            return new PacJobAttach$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PacJobAttach$$Parcelable[] newArray(int size) {
            return new PacJobAttach$$Parcelable[size];
        }
    };

    public PacJobAttach$$Parcelable(PacJobAttach pacJobAttach) {
        pacJobAttach$$0 = pacJobAttach;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Each call uses its own IdentityCollection, so repeated instances are only detected
        // within this one write.
        write(pacJobAttach$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * A null instance is written as the key 0 that IdentityCollection keeps for null.
     */
    public static void write(PacJobAttach pacJobAttach, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // -1 means this instance is new to the collection; any other key means its fields are
        // already in the parcel.
        int identity = identityCollection.getKey(pacJobAttach);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The key from put goes out first so read can store the instance under it.
            parcel.writeInt(identityCollection.put(pacJobAttach));
            // The three ints are attachId, pacId and type; since they share a type, swapping two
            // on one side would swap their values with no error.
            parcel.writeInt(pacJobAttach.attachId);
            parcel.writeInt(pacJobAttach.pacId);
            parcel.writeInt(pacJobAttach.type);
            parcel.writeString(pacJobAttach.name);
            parcel.writeString(pacJobAttach.path);
            // The date travels by Java serialization; a null date comes back as null.
            parcel.writeSerializable(pacJobAttach.createdDate);
        }
    }

    public int describeContents() {
        // 0 means no file descriptors are in the parcel.
        return 0;
    }

    public PacJobAttach getParcel() {
        return pacJobAttach$$0;
    }

    public static PacJobAttach read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // A key that is known but still reserved means no instance exists for it yet, so read
            // stops with ParcelerRuntimeException.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PacJobAttach) identityCollection.get(identity);
        }
        // The new instance is put under a reserved key before any field is read.
        int reserved = identityCollection.reserve();
        PacJobAttach pacJobAttach = new PacJobAttach();
        identityCollection.put(reserved, pacJobAttach);
        pacJobAttach.attachId = parcel.readInt();
        pacJobAttach.pacId = parcel.readInt();
        pacJobAttach.type = parcel.readInt();
        pacJobAttach.name = parcel.readString();
        pacJobAttach.path = parcel.readString();
        // readSerializable returns Serializable, so the value is cast back to Date.
        pacJobAttach.createdDate = (Date) parcel.readSerializable();
        // Keyed by the parcel's identity so later references with that key resolve to this object.
        identityCollection.put(identity, pacJobAttach);
        return pacJobAttach;
    }
}
