/*
 * Writes a PacJobZone into an Android Parcel and rebuilds it, wrapping the model so it can be
 * handed to Android as a Parcelable. Both entry points, writeToParcel and CREATOR, create an
 * IdentityCollection and delegate to the static write and read. The same collection is threaded
 * through to PacJobAttach$$Parcelable for each zone attachment. An instance seen again within one
 * parcel is emitted as its number only and restored as the identical object. write and read list
 * the fields in the same sequence, and that sequence is the format: changing one without the other
 * misreads every field after the change.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PacJobZone$$Parcelable
    implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.PacJobZone>
{

    /**
     * Model held by this wrapper; assigned in the constructor and exposed through getParcel.
     */
    private dev.ralvilin.api.model.PacJobZone zone$$0;
    /**
     * Each createFromParcel call reads with its own new IdentityCollection, so identity numbers
     * are resolved only within the parcel being read.
     */
    public final static Creator<PacJobZone$$Parcelable> CREATOR = new Creator<PacJobZone$$Parcelable>() {


        public PacJobZone$$Parcelable createFromParcel(Parcel parcel) {
            return new PacJobZone$$Parcelable(PacJobZone$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public PacJobZone$$Parcelable[] newArray(int size) {
            return new PacJobZone$$Parcelable[size] ;
        }

    } ;

    public PacJobZone$$Parcelable(dev.ralvilin.api.model.PacJobZone zone$$2) {
        super();
        this.zone$$0 = zone$$2;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$1, int flags) {
        PacJobZone$$Parcelable.write(zone$$0, parcel$$1, flags, new IdentityCollection());
    }

    /**
     * Starts with the identity number. If identityMap$$1 already knows this zone, only that number
     * is written; otherwise put registers it, and its number is followed by all of its fields.
     */
    public static void write(dev.ralvilin.api.model.PacJobZone zone$$3, Parcel parcel$$2, int flags, IdentityCollection identityMap$$1) {
        int identity$$1 = identityMap$$1 .getKey(zone$$3);
        if (identity$$1 != -1) {
            parcel$$2 .writeInt(identity$$1);
        } else {
            parcel$$2 .writeInt(identityMap$$1 .put(zone$$3));
            parcel$$2 .writeInt(zone$$3 .zoneUserId);
            parcel$$2 .writeDouble(zone$$3 .zoneOilRate);
            parcel$$2 .writeString(zone$$3 .zonePoint);
            parcel$$2 .writeInt(zone$$3 .zoneType);
            parcel$$2 .writeInt(zone$$3 .zoneListOrder);
            parcel$$2 .writeString(zone$$3 .zoneDetail);
            parcel$$2 .writeInt(zone$$3 .parentId);
            parcel$$2 .writeInt(zone$$3 .activeStatus);
            parcel$$2 .writeInt(zone$$3 .zonePointType);
            parcel$$2 .writeSerializable(zone$$3 .zoneSignatureDate);
            parcel$$2 .writeString(zone$$3 .zoneDriverRemark);
            // -1 marks a null attachment list; an empty list is written as 0 and no elements, so
            // read restores the two cases differently.
            if (zone$$3 .zoneAttach == null) {
                parcel$$2 .writeInt(-1);
            } else {
                parcel$$2 .writeInt(zone$$3 .zoneAttach.size());
                // Attachments use the shared map, so one attachment object listed twice is written
                // in full once and then as its number.
                for (PacJobAttach pacJobAttach$$2 : zone$$3 .zoneAttach) {
                    PacJobAttach$$Parcelable.write(pacJobAttach$$2, parcel$$2, flags, identityMap$$1);
                }
            }
            parcel$$2 .writeInt(zone$$3 .zoneId);
            parcel$$2 .writeInt(zone$$3 .pacId);
            parcel$$2 .writeString(zone$$3 .zoneName);
            parcel$$2 .writeInt(zone$$3 .zoneCheckType);
            parcel$$2 .writeString(zone$$3 .zoneCheckPoint);
            parcel$$2 .writeSerializable(zone$$3 .zoneDate);
        }
    }

    public dev.ralvilin.api.model.PacJobZone getParcel() {
        return zone$$0;
    }

    /**
     * An identity number already mapped returns the zone built earlier in this same read, with no
     * fields consumed from the parcel.
     */
    public static dev.ralvilin.api.model.PacJobZone read(Parcel parcel$$3, IdentityCollection identityMap$$2) {
        int identity$$2 = parcel$$3 .readInt();
        if (identityMap$$2 .containsKey(identity$$2)) {
            // A reserved but unfilled number means the zone is still being built, so the read
            // fails with an exception rather than recurse.
            if (identityMap$$2 .isReserved(identity$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((dev.ralvilin.api.model.PacJobZone) identityMap$$2 .get(identity$$2));
            }
        } else {
            // The empty zone is put in the map before any field is read, so attachments read below
            // that refer back to it resolve to this instance.
            int identity$$3 = identityMap$$2 .reserve();
            dev.ralvilin.api.model.PacJobZone zone$$1 = new dev.ralvilin.api.model.PacJobZone();
            identityMap$$2 .put(identity$$3, zone$$1);
            // Each read here must mirror the matching write call in position and type, for example
            // readDouble for zoneOilRate, or every later field is misaligned.
            zone$$1 .zoneUserId = parcel$$3 .readInt();
            zone$$1 .zoneOilRate = parcel$$3 .readDouble();
            zone$$1 .zonePoint = parcel$$3 .readString();
            zone$$1 .zoneType = parcel$$3 .readInt();
            zone$$1 .zoneListOrder = parcel$$3 .readInt();
            zone$$1 .zoneDetail = parcel$$3 .readString();
            zone$$1 .parentId = parcel$$3 .readInt();
            zone$$1 .activeStatus = parcel$$3 .readInt();
            zone$$1 .zonePointType = parcel$$3 .readInt();
            zone$$1 .zoneSignatureDate = ((java.util.Date) parcel$$3 .readSerializable());
            zone$$1 .zoneDriverRemark = parcel$$3 .readString();
            // Decodes the size prefix: below 0 gives null, 0 an empty list, and n gives a list
            // presized to n with n attachments read in order.
            int int$$6 = parcel$$3 .readInt();
            if (int$$6 < 0) {
                zone$$1 .zoneAttach = null;
            } else {
                java.util.List<dev.ralvilin.api.model.PacJobAttach> arrayList$$3 = new java.util.ArrayList<dev.ralvilin.api.model.PacJobAttach>(int$$6);
                for (int int$$7 = 0; int$$7 < int$$6; int$$7++ ) {
                    arrayList$$3 .add(PacJobAttach$$Parcelable.read(parcel$$3, identityMap$$2));
                }
                zone$$1 .zoneAttach = arrayList$$3;
            }
            zone$$1 .zoneId = parcel$$3 .readInt();
            zone$$1 .pacId = parcel$$3 .readInt();
            zone$$1 .zoneName = parcel$$3 .readString();
            zone$$1 .zoneCheckType = parcel$$3 .readInt();
            zone$$1 .zoneCheckPoint = parcel$$3 .readString();
            zone$$1 .zoneDate = ((java.util.Date) parcel$$3 .readSerializable());
            // Stores the completed zone under the number taken from the parcel so any later
            // reference to it returns this object.
            identityMap$$2 .put(identity$$2, zone$$1);
            return zone$$1;
        }
    }

}
