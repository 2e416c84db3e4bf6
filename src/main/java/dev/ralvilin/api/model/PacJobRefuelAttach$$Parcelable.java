/*
 * Turns a PacJobRefuelAttach into an Android Parcel and back. writeToParcel and CREATOR each start
 * a fresh IdentityCollection and pass it to the static write and read. That collection records
 * each instance under an integer key, so an object met twice in one parcel is written once and
 * rebuilt as one instance.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for PacJobRefuelAttach; read takes the fields in the order write puts them.
 */
public class PacJobRefuelAttach$$Parcelable implements Parcelable, ParcelWrapper<PacJobRefuelAttach> {

    /**
     * Returned unchanged by getParcel, whether it was handed to the constructor or rebuilt by
     * CREATOR.
     */
    private PacJobRefuelAttach pacJobRefuelAttach$$0;

    /**
     * Android looks CREATOR up by reflection when unparceling, which is why the unused-declaration
     * warning is suppressed.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<PacJobRefuelAttach$$Parcelable> CREATOR = new Creator<PacJobRefuelAttach$$Parcelable>() {

        public PacJobRefuelAttach$$Parcelable createFromParcel(Parcel parcel) {
            return new PacJobRefuelAttach$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PacJobRefuelAttach$$Parcelable[] newArray(int size) {
            return new PacJobRefuelAttach$$Parcelable[size];
        }
    };

    public PacJobRefuelAttach$$Parcelable(PacJobRefuelAttach pacJobRefuelAttach) {
        pacJobRefuelAttach$$0 = pacJobRefuelAttach;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(pacJobRefuelAttach$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * A null instance is written as the key 0 that IdentityCollection keeps for null.
     */
    public static void write(PacJobRefuelAttach pacJobRefuelAttach, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey gives -1 for an instance not yet written with this collection, and any other key
        // is written alone as a back-reference.
        int identity = identityCollection.getKey(pacJobRefuelAttach);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put assigns a new key, which goes out before the fields so that read can file the
            // rebuilt object under it.
            parcel.writeInt(identityCollection.put(pacJobRefuelAttach));
            parcel.writeInt(pacJobRefuelAttach.id);
            parcel.writeInt(pacJobRefuelAttach.type);
            parcel.writeString(pacJobRefuelAttach.path);
        }
    }

    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    public PacJobRefuelAttach getParcel() {
        return pacJobRefuelAttach$$0;
    }

    public static PacJobRefuelAttach read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // A key already known resolves to the instance rebuilt earlier from this parcel, so no
        // fields are read for it.
        if (identityCollection.containsKey(identity)) {
            // A reserved key belongs to an object whose fields are still being read, and
            // deserialization stops with an exception instead.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PacJobRefuelAttach) identityCollection.get(identity);
        }
        int reserved = identityCollection.reserve();
        PacJobRefuelAttach pacJobRefuelAttach = new PacJobRefuelAttach();
        identityCollection.put(reserved, pacJobRefuelAttach);
        // The fields come back as int, int, String, the exact order write uses; changing one side
        // alone shifts every later value.
        pacJobRefuelAttach.id = parcel.readInt();
        pacJobRefuelAttach.type = parcel.readInt();
        pacJobRefuelAttach.path = parcel.readString();
        // Filing the object under the key from the parcel lets later back-references in the same
        // parcel return this same instance.
        identityCollection.put(identity, pacJobRefuelAttach);
        return pacJobRefuelAttach;
    }
}
