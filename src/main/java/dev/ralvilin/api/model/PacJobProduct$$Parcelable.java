/*
 * Moves a PacJobProduct through an Android Parcel: writeToParcel and createFromParcel each start a
 * new IdentityCollection and call the static write and read. write sends an identity key and then,
 * for an instance new to the collection, six strings; read takes them back in the same order. An
 * instance already written in the same pass goes out as its key only and reads back as the same
 * object.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for PacJobProduct; read takes the fields in the order write puts them.
 */
public class PacJobProduct$$Parcelable implements Parcelable, ParcelWrapper<PacJobProduct> {

    private PacJobProduct pacJobProduct$$0;

    /**
     * Android finds this public static field by name when it recreates the wrapper.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<PacJobProduct$$Parcelable> CREATOR = new Creator<PacJobProduct$$Parcelable>() {

        public PacJobProduct$$Parcelable createFromParcel(Parcel parcel) {
            return new PacJobProduct$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PacJobProduct$$Parcelable[] newArray(int size) {
            return new PacJobProduct$$Parcelable[size];
        }
    };

    public PacJobProduct$$Parcelable(PacJobProduct pacJobProduct) {
        pacJobProduct$$0 = pacJobProduct;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection per call means repeated instances are only detected within this
        // one write.
        write(pacJobProduct$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * A null instance is written as the key 0 that IdentityCollection keeps for null.
     */
    public static void write(PacJobProduct pacJobProduct, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // -1 marks an instance not yet in the collection; any other key is written on its own.
        int identity = identityCollection.getKey(pacJobProduct);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put returns the new key, which is written before the fields so read can register the
            // instance.
            parcel.writeInt(identityCollection.put(pacJobProduct));
            // All six fields are strings, so reordering them on one side would move values, for
            // example the amount into the number field, with no error.
            parcel.writeString(pacJobProduct.productName);
            parcel.writeString(pacJobProduct.productBrand);
            parcel.writeString(pacJobProduct.productModels);
            parcel.writeString(pacJobProduct.productNumber);
            parcel.writeString(pacJobProduct.productAmount);
            parcel.writeString(pacJobProduct.productFreeGift);
        }
    }

    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public PacJobProduct getParcel() {
        return pacJobProduct$$0;
    }

    public static PacJobProduct read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // A known key still only reserved has no finished instance behind it, so read throws.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PacJobProduct) identityCollection.get(identity);
        }
        // The empty instance is stored under a reserved key before its fields are read.
        int reserved = identityCollection.reserve();
        PacJobProduct pacJobProduct = new PacJobProduct();
        identityCollection.put(reserved, pacJobProduct);
        pacJobProduct.productName = parcel.readString();
        pacJobProduct.productBrand = parcel.readString();
        pacJobProduct.productModels = parcel.readString();
        pacJobProduct.productNumber = parcel.readString();
        pacJobProduct.productAmount = parcel.readString();
        pacJobProduct.productFreeGift = parcel.readString();
        // Stored under the key from the parcel so later entries with it return this object.
        identityCollection.put(identity, pacJobProduct);
        return pacJobProduct;
    }
}
