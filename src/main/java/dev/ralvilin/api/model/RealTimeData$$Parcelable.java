/*
 * Moves a RealTimeData between Android components through a Parcel. writeToParcel and CREATOR each
 * open a fresh IdentityCollection, then the static write and read walk every field of RealTimeData
 * in one fixed order. They hand the nested CurrentAddress.Poi to the private writePoi and readPoi,
 * which share that same collection. Keys from the collection let an instance that appears twice in
 * one parcel be written once and rebuilt as one object. read refuses a key that is reserved but
 * not yet filled.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for RealTimeData; read takes the fields in the order write puts them. The
 * nearby point is written inline.
 */
public class RealTimeData$$Parcelable implements Parcelable, ParcelWrapper<RealTimeData> {

    /**
     * The wrapped vehicle state; getParcel returns this reference unchanged.
     */
    private RealTimeData realTimeData$$0;

    /**
     * Android resolves CREATOR by reflection, hence the suppressed unused warning.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<RealTimeData$$Parcelable> CREATOR = new Creator<RealTimeData$$Parcelable>() {

        public RealTimeData$$Parcelable createFromParcel(Parcel parcel) {
            // The collection lives only for this one parcel, so keys written elsewhere mean
            // nothing here.
            return new RealTimeData$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public RealTimeData$$Parcelable[] newArray(int size) {
            return new RealTimeData$$Parcelable[size];
        }
    };

    public RealTimeData$$Parcelable(RealTimeData realTimeData) {
        realTimeData$$0 = realTimeData;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(realTimeData$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * A null instance is written as the key 0 that IdentityCollection keeps for null.
     */
    public static void write(RealTimeData realTimeData, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // -1 marks an instance this collection has not seen. A seen instance, or null, goes out as
        // its key alone.
        int identity = identityCollection.getKey(realTimeData);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The new key is written ahead of the fields so read can register the object under the
            // same number.
            parcel.writeInt(identityCollection.put(realTimeData));
            // id is a long and must be read back with readLong, not readInt.
            parcel.writeLong(realTimeData.id);
            parcel.writeString(realTimeData.imei);
            parcel.writeString(realTimeData.number);
            parcel.writeString(realTimeData.province);
            parcel.writeString(realTimeData.name);
            parcel.writeString(realTimeData.status);
            parcel.writeString(realTimeData.address);
            parcel.writeString(realTimeData.asset);
            parcel.writeString(realTimeData.assetName);
            parcel.writeString(realTimeData.assetSubName);
            parcel.writeString(realTimeData.latlng);
            parcel.writeString(realTimeData.lat);
            parcel.writeString(realTimeData.lng);
            parcel.writeString(realTimeData.objectIcon);
            parcel.writeString(realTimeData.objectIconDefault);
            // The Date goes through writeSerializable rather than a primitive, and read casts the
            // result back to Date.
            parcel.writeSerializable(realTimeData.lastUpdate);
            parcel.writeDouble(realTimeData.speed);
            parcel.writeDouble(realTimeData.overSpeed);
            parcel.writeInt(realTimeData.oil);
            parcel.writeInt(realTimeData.carDirection);
            // mile is text while mileage is a double; each keeps its own Parcel type.
            parcel.writeString(realTimeData.mile);
            parcel.writeDouble(realTimeData.mileage);
            parcel.writeString(realTimeData.sat);
            parcel.writeString(realTimeData.gsm);
            parcel.writeString(realTimeData.temperature);
            parcel.writeInt(realTimeData.batteries);
            parcel.writeString(realTimeData.driver);
            parcel.writeString(realTimeData.license);
            parcel.writeString(realTimeData.driveTime);
            parcel.writeDouble(realTimeData.oilGrade);
            parcel.writeString(realTimeData.oilGradeText);
            parcel.writeDouble(realTimeData.tyreGrade);
            parcel.writeString(realTimeData.tyreGradeText);
            // near is written last and shares this collection, so a Poi already seen in this
            // parcel is written only as its key.
            writePoi(realTimeData.near, parcel, identityCollection);
        }
    }

    /**
     * Zero says the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public RealTimeData getParcel() {
        return realTimeData$$0;
    }

    public static RealTimeData read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // A known key returns the object already rebuilt from this parcel and reads nothing
        // further for it.
        if (identityCollection.containsKey(identity)) {
            // A reserved key means that object's fields are still being read, so an exception ends
            // deserialization.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (RealTimeData) identityCollection.get(identity);
        }
        // The empty object is registered under a reserved key before any field is read.
        int reserved = identityCollection.reserve();
        RealTimeData realTimeData = new RealTimeData();
        identityCollection.put(reserved, realTimeData);
        // Each read below matches the write at the same position, for example readLong for id and
        // readDouble for speed; a mismatch corrupts every later field.
        realTimeData.id = parcel.readLong();
        realTimeData.imei = parcel.readString();
        realTimeData.number = parcel.readString();
        realTimeData.province = parcel.readString();
        realTimeData.name = parcel.readString();
        realTimeData.status = parcel.readString();
        realTimeData.address = parcel.readString();
        realTimeData.asset = parcel.readString();
        realTimeData.assetName = parcel.readString();
        realTimeData.assetSubName = parcel.readString();
        realTimeData.latlng = parcel.readString();
        realTimeData.lat = parcel.readString();
        realTimeData.lng = parcel.readString();
        realTimeData.objectIcon = parcel.readString();
        realTimeData.objectIconDefault = parcel.readString();
        // readSerializable returns Object, so the value is cast back to Date.
        realTimeData.lastUpdate = (Date) parcel.readSerializable();
        realTimeData.speed = parcel.readDouble();
        realTimeData.overSpeed = parcel.readDouble();
        realTimeData.oil = parcel.readInt();
        realTimeData.carDirection = parcel.readInt();
        realTimeData.mile = parcel.readString();
        realTimeData.mileage = parcel.readDouble();
        realTimeData.sat = parcel.readString();
        realTimeData.gsm = parcel.readString();
        realTimeData.temperature = parcel.readString();
        realTimeData.batteries = parcel.readInt();
        realTimeData.driver = parcel.readString();
        realTimeData.license = parcel.readString();
        realTimeData.driveTime = parcel.readString();
        realTimeData.oilGrade = parcel.readDouble();
        realTimeData.oilGradeText = parcel.readString();
        realTimeData.tyreGrade = parcel.readDouble();
        realTimeData.tyreGradeText = parcel.readString();
        // readPoi runs last because writePoi is the last step of write.
        realTimeData.near = readPoi(parcel, identityCollection);
        // Filing under the parcel's key lets later back-references to this vehicle in the same
        // parcel resolve to this instance.
        identityCollection.put(identity, realTimeData);
        return realTimeData;
    }

    /**
     * Writes the Poi inline as name, latlng, distance. As in write, an instance already in the
     * collection, including null, is written only as its key, so near may be null.
     */
    private static void writePoi(CurrentAddress.Poi poi, Parcel parcel, IdentityCollection identityCollection) {
        int identity = identityCollection.getKey(poi);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCollection.put(poi));
            parcel.writeString(poi.name);
            parcel.writeString(poi.latlng);
            parcel.writeDouble(poi.distance);
        }
    }

    /**
     * Mirrors writePoi. It returns the stored Poi for a known key and throws for a reserved one.
     * Otherwise it builds a new Poi, reads name, latlng and distance in write order, and files it
     * under the parcel's key.
     */
    private static CurrentAddress.Poi readPoi(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (CurrentAddress.Poi) identityCollection.get(identity);
        }
        int reserved = identityCollection.reserve();
        CurrentAddress.Poi poi = new CurrentAddress.Poi();
        identityCollection.put(reserved, poi);
        poi.name = parcel.readString();
        poi.latlng = parcel.readString();
        poi.distance = parcel.readDouble();
        identityCollection.put(identity, poi);
        return poi;
    }
}
