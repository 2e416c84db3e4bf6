/*
 * Copies a PacJobStandard into an Android Parcel and back. Each writeToParcel or CREATOR call
 * opens its own IdentityCollection and hands it to the static write and read, which give every
 * instance an integer key. That key lets a repeated instance be written once and come back as a
 * single object.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for PacJobStandard; read takes the fields in the order write puts them.
 */
public class PacJobStandard$$Parcelable implements Parcelable, ParcelWrapper<PacJobStandard> {

    /**
     * The wrapped standard; getParcel hands back this reference as it is.
     */
    private PacJobStandard pacJobStandard$$0;

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<PacJobStandard$$Parcelable> CREATOR = new Creator<PacJobStandard$$Parcelable>() {

        public PacJobStandard$$Parcelable createFromParcel(Parcel parcel) {
            return new PacJobStandard$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PacJobStandard$$Parcelable[] newArray(int size) {
            return new PacJobStandard$$Parcelable[size];
        }
    };

    public PacJobStandard$$Parcelable(PacJobStandard pacJobStandard) {
        pacJobStandard$$0 = pacJobStandard;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A new collection per call means keys never carry over between separate parcels.
        write(pacJobStandard$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * A null instance is written as the key 0 that IdentityCollection keeps for null.
     */
    public static void write(PacJobStandard pacJobStandard, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // -1 means this collection has not seen the instance yet; otherwise only its existing key
        // is written.
        int identity = identityCollection.getKey(pacJobStandard);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The freshly assigned key precedes the fields so the reader can tell a new object
            // from a back-reference.
            parcel.writeInt(identityCollection.put(pacJobStandard));
            parcel.writeInt(pacJobStandard.standardId);
            parcel.writeString(pacJobStandard.standardName);
            parcel.writeString(pacJobStandard.standardDetail);
        }
    }

    public int describeContents() {
        return 0;
    }

    public PacJobStandard getParcel() {
        return pacJobStandard$$0;
    }

    public static PacJobStandard read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // A key seen before in this parcel returns the object already rebuilt for it, without
        // reading any fields.
        if (identityCollection.containsKey(identity)) {
            // Hitting a reserved key means the object is still under construction, and reading
            // cannot go on.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PacJobStandard) identityCollection.get(identity);
        }
        // The empty object is filed under a reserved key before its fields are filled.
        int reserved = identityCollection.reserve();
        PacJobStandard pacJobStandard = new PacJobStandard();
        identityCollection.put(reserved, pacJobStandard);
        // Fields are read as id, name, detail, mirroring write; both methods must change together.
        pacJobStandard.standardId = parcel.readInt();
        pacJobStandard.standardName = parcel.readString();
        pacJobStandard.standardDetail = parcel.readString();
        // Storing the object under the parcel's own key lets any later back-reference in this
        // parcel resolve to it.
        identityCollection.put(identity, pacJobStandard);
        return pacJobStandard;
    }
}
