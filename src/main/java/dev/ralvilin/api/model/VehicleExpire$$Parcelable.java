/*
 * Carries a VehicleExpire through an Android Parcel and back. writeToParcel and CREATOR each start
 * a fresh IdentityCollection. The static write and read handle the IMEI, then pass each of the
 * four Expire records to the private writeExpire and readExpire, which share that collection. If
 * two fields point at the same Expire object, it is written once and later referenced by key, so
 * after reading both fields share one instance again.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for VehicleExpire; read takes the fields in the order write puts them. The
 * four Expire values are written inline.
 */
public class VehicleExpire$$Parcelable implements Parcelable, ParcelWrapper<VehicleExpire> {

    /**
     * The wrapped record; getParcel returns this reference as is.
     */
    private VehicleExpire vehicleExpire$$0;

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<VehicleExpire$$Parcelable> CREATOR = new Creator<VehicleExpire$$Parcelable>() {

        public VehicleExpire$$Parcelable createFromParcel(Parcel parcel) {
            return new VehicleExpire$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public VehicleExpire$$Parcelable[] newArray(int size) {
            return new VehicleExpire$$Parcelable[size];
        }
    };

    public VehicleExpire$$Parcelable(VehicleExpire vehicleExpire) {
        vehicleExpire$$0 = vehicleExpire;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh collection per write, so keys are only meaningful inside this one parcel.
        write(vehicleExpire$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * A null instance is written as the key 0 that IdentityCollection keeps for null.
     */
    public static void write(VehicleExpire vehicleExpire, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey returns -1 for an unseen instance; a seen one, or null, is written as its key
        // only.
        int identity = identityCollection.getKey(vehicleExpire);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The new key comes first so read can register the rebuilt object under it.
            parcel.writeInt(identityCollection.put(vehicleExpire));
            parcel.writeString(vehicleExpire.imei);
            // The four Expire fields go out as payExpire, act, insurance, tax, and read takes them
            // back in that order.
            writeExpire(vehicleExpire.payExpire, parcel, identityCollection);
            writeExpire(vehicleExpire.act, parcel, identityCollection);
            writeExpire(vehicleExpire.insurance, parcel, identityCollection);
            writeExpire(vehicleExpire.tax, parcel, identityCollection);
        }
    }

    public int describeContents() {
        return 0;
    }

    public VehicleExpire getParcel() {
        return vehicleExpire$$0;
    }

    public static VehicleExpire read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // A known key yields the object already rebuilt from this parcel.
        if (identityCollection.containsKey(identity)) {
            // A reserved key means that object is mid-construction, so deserialization stops.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (VehicleExpire) identityCollection.get(identity);
        }
        // The empty object is registered under a reserved key before its nested records are read.
        int reserved = identityCollection.reserve();
        VehicleExpire vehicleExpire = new VehicleExpire();
        identityCollection.put(reserved, vehicleExpire);
        vehicleExpire.imei = parcel.readString();
        vehicleExpire.payExpire = readExpire(parcel, identityCollection);
        vehicleExpire.act = readExpire(parcel, identityCollection);
        vehicleExpire.insurance = readExpire(parcel, identityCollection);
        vehicleExpire.tax = readExpire(parcel, identityCollection);
        // Storing under the parcel's key lets later back-references in this parcel resolve here.
        identityCollection.put(identity, vehicleExpire);
        return vehicleExpire;
    }

    /**
     * Writes an Expire inline: each boolean as an int 1 or 0, then the date text and the day
     * difference. For example, showAlert true, over false, expiredToday false and dayDiff 5 go out
     * as 1, the date, 0, 0, 5.
     */
    private static void writeExpire(VehicleExpire.Expire expire, Parcel parcel, IdentityCollection identityCollection) {
        int identity = identityCollection.getKey(expire);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCollection.put(expire));
            parcel.writeInt(expire.showAlert ? 1 : 0);
            parcel.writeString(expire.expireDate);
            parcel.writeInt(expire.over ? 1 : 0);
            parcel.writeInt(expire.expiredToday ? 1 : 0);
            parcel.writeInt(expire.dayDiff);
        }
    }

    /**
     * Mirrors writeExpire. Known keys return the stored object and reserved keys throw; otherwise
     * a new Expire is built and its fields read in the same order.
     */
    private static VehicleExpire.Expire readExpire(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (VehicleExpire.Expire) identityCollection.get(identity);
        }
        int reserved = identityCollection.reserve();
        VehicleExpire.Expire expire = new VehicleExpire.Expire();
        identityCollection.put(reserved, expire);
        // Only the value 1 turns into true; any other int reads as false.
        expire.showAlert = parcel.readInt() == 1;
        expire.expireDate = parcel.readString();
        expire.over = parcel.readInt() == 1;
        expire.expiredToday = parcel.readInt() == 1;
        expire.dayDiff = parcel.readInt();
        identityCollection.put(identity, expire);
        return expire;
    }
}
