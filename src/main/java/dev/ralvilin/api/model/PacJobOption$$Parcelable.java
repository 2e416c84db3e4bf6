/*
 * Carries a PacJobOption through an Android Parcel. write emits an identity key and, the first
 * time an instance appears in the IdentityCollection, its five fields. read rebuilds the option
 * from the same key and field order, returning the already rebuilt instance when a key repeats.
 * The key handling matches the ticket wrapper, including the exception for a key that is still
 * reserved during construction.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PacJobOption$$Parcelable implements Parcelable, ParcelWrapper<PacJobOption> {

    private PacJobOption pacJobOption$$0;

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<PacJobOption$$Parcelable> CREATOR = new Creator<PacJobOption$$Parcelable>() {

        public PacJobOption$$Parcelable createFromParcel(Parcel parcel) {
            return new PacJobOption$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PacJobOption$$Parcelable[] newArray(int size) {
            return new PacJobOption$$Parcelable[size];
        }
    };

    public PacJobOption$$Parcelable(PacJobOption pacJobOption$$2) {
        pacJobOption$$0 = pacJobOption$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(pacJobOption$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * The order configKey, configFlag, pacId, id, configStatus differs from the declaration order
     * in PacJobOption. That is fine as long as read uses the same sequence; swapping two int reads
     * would, for example, put pacId into id.
     */
    public static void write(PacJobOption pacJobOption$$1, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
        int identity$$0 = identityCollection$$0.getKey(pacJobOption$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityCollection$$0.put(pacJobOption$$1));
            parcel$$1.writeString(pacJobOption$$1.configKey);
            parcel$$1.writeString(pacJobOption$$1.configFlag);
            parcel$$1.writeInt(pacJobOption$$1.pacId);
            parcel$$1.writeInt(pacJobOption$$1.id);
            parcel$$1.writeInt(pacJobOption$$1.configStatus);
        }
    }

    public int describeContents() {
        return 0;
    }

    public PacJobOption getParcel() {
        return pacJobOption$$0;
    }

    /**
     * A new object first gets a reserved key holding the empty option and then all five fields. It
     * is then stored under the key read from the parcel, so a later repeat of that key returns
     * this same object.
     */
    public static PacJobOption read(Parcel parcel$$2, IdentityCollection identityCollection$$1) {
        int identity$$1 = parcel$$2.readInt();
        if (identityCollection$$1.containsKey(identity$$1)) {
            if (identityCollection$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PacJobOption) identityCollection$$1.get(identity$$1);
        } else {
            int key$$10 = identityCollection$$1.reserve();
            PacJobOption pacJobOption$$3 = new PacJobOption();
            identityCollection$$1.put(key$$10, pacJobOption$$3);
            pacJobOption$$3.configKey = parcel$$2.readString();
            pacJobOption$$3.configFlag = parcel$$2.readString();
            pacJobOption$$3.pacId = parcel$$2.readInt();
            pacJobOption$$3.id = parcel$$2.readInt();
            pacJobOption$$3.configStatus = parcel$$2.readInt();
            identityCollection$$1.put(identity$$1, pacJobOption$$3);
            return pacJobOption$$3;
        }
    }
}
