/*
 * Moves a PacJobCustomer through an Android Parcel: writeToParcel and createFromParcel each start
 * a new IdentityCollection and call the static write and read. write sends an identity key and
 * then, for an instance new to the collection, the first and last name; read takes them back in
 * that order. An instance met again in the same pass is sent as its key only and read back as the
 * same object.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for PacJobCustomer; read takes the fields in the order write puts them.
 */
public class PacJobCustomer$$Parcelable implements Parcelable, ParcelWrapper<PacJobCustomer> {

    private PacJobCustomer pacJobCustomer$$0;

    /**
     * Android looks up this public static field by name when it rebuilds the wrapper.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<PacJobCustomer$$Parcelable> CREATOR = new Creator<PacJobCustomer$$Parcelable>() {

        public PacJobCustomer$$Parcelable createFromParcel(Parcel parcel) {
            return new PacJobCustomer$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PacJobCustomer$$Parcelable[] newArray(int size) {
            return new PacJobCustomer$$Parcelable[size];
        }
    };

    public PacJobCustomer$$Parcelable(PacJobCustomer pacJobCustomer) {
        pacJobCustomer$$0 = pacJobCustomer;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh IdentityCollection means repeated instances are tracked within this one write
        // only.
        write(pacJobCustomer$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * A null instance is written as the key 0 that IdentityCollection keeps for null.
     */
    public static void write(PacJobCustomer pacJobCustomer, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // -1 marks an instance not yet written; any other key is written alone.
        int identity = identityCollection.getKey(pacJobCustomer);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put returns the new key, which goes before the fields so read can register the
            // instance.
            parcel.writeInt(identityCollection.put(pacJobCustomer));
            parcel.writeString(pacJobCustomer.customerFirstName);
            // Both are strings, so writing them in the other order here would swap first and last
            // names on read with no error.
            parcel.writeString(pacJobCustomer.customerLastName);
        }
    }

    public int describeContents() {
        // 0 means no file descriptors are in the parcel.
        return 0;
    }

    public PacJobCustomer getParcel() {
        return pacJobCustomer$$0;
    }

    public static PacJobCustomer read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // A known key still only reserved has no instance behind it, so read throws.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PacJobCustomer) identityCollection.get(identity);
        }
        // The empty instance is stored under a reserved key before its fields are read.
        int reserved = identityCollection.reserve();
        PacJobCustomer pacJobCustomer = new PacJobCustomer();
        identityCollection.put(reserved, pacJobCustomer);
        pacJobCustomer.customerFirstName = parcel.readString();
        pacJobCustomer.customerLastName = parcel.readString();
        // Stored under the parcel's key so a later entry with it returns this object.
        identityCollection.put(identity, pacJobCustomer);
        return pacJobCustomer;
    }
}
