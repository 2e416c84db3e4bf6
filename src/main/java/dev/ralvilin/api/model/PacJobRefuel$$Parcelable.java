/*
 * Flattens a PacJobRefuel into an Android Parcel and rebuilds it, so the record can be passed
 * wherever Android expects a Parcelable. writeToParcel and CREATOR each open a fresh
 * IdentityCollection and hand off to the static write and read. Those walk the fields in one fixed
 * order and pass the same collection down to PacJobRefuelAttach$$Parcelable for every attachment.
 * Sharing the collection lets an object that appears twice in one graph be written in full once,
 * referred to afterwards by its number, and read back as the same instance. The two field
 * sequences must stay in lockstep: reordering, adding or dropping a field on one side only shifts
 * every later read.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PacJobRefuel$$Parcelable
    implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.PacJobRefuel>
{

    /**
     * The wrapped model, set once by the constructor, returned by getParcel and serialized by
     * writeToParcel.
     */
    private dev.ralvilin.api.model.PacJobRefuel refuel$$0;
    /**
     * Android uses this to rebuild the wrapper; each createFromParcel call starts its own
     * IdentityCollection, so numbers from another parcel never mix into this one.
     */
    public final static Creator<PacJobRefuel$$Parcelable> CREATOR = new Creator<PacJobRefuel$$Parcelable>() {


        public PacJobRefuel$$Parcelable createFromParcel(Parcel parcel) {
            return new PacJobRefuel$$Parcelable(PacJobRefuel$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public PacJobRefuel$$Parcelable[] newArray(int size) {
            return new PacJobRefuel$$Parcelable[size] ;
        }

    } ;

    public PacJobRefuel$$Parcelable(dev.ralvilin.api.model.PacJobRefuel refuel$$2) {
        super();
        this.refuel$$0 = refuel$$2;
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$1, int flags) {
        PacJobRefuel$$Parcelable.write(refuel$$0, parcel$$1, flags, new IdentityCollection());
    }

    /**
     * Writes an identity number first. An object already in identityMap$$1 is written as that
     * number alone; otherwise put assigns a new number and every field follows. For example, if
     * the same PacJobRefuel reaches write twice with one collection, the second call writes one
     * int and nothing else.
     */
    public static void write(dev.ralvilin.api.model.PacJobRefuel refuel$$3, Parcel parcel$$2, int flags, IdentityCollection identityMap$$1) {
        int identity$$1 = identityMap$$1 .getKey(refuel$$3);
        if (identity$$1 != -1) {
            parcel$$2 .writeInt(identity$$1);
        } else {
            parcel$$2 .writeInt(identityMap$$1 .put(refuel$$3));
            parcel$$2 .writeString(refuel$$3 .no);
            parcel$$2 .writeDouble(refuel$$3 .objectMileage);
            parcel$$2 .writeDouble(refuel$$3 .locationPoiDistance);
            parcel$$2 .writeSerializable(refuel$$3 .refuelDate);
            parcel$$2 .writeInt(refuel$$3 .phaseId);
            parcel$$2 .writeString(refuel$$3 .remark);
            parcel$$2 .writeString(refuel$$3 .locationAddress);
            parcel$$2 .writeDouble(refuel$$3 .amountLitre);
            parcel$$2 .writeSerializable(refuel$$3 .createdDate);
            parcel$$2 .writeInt(refuel$$3 .driverId);
            parcel$$2 .writeString(refuel$$3 .createdBy);
            parcel$$2 .writeInt(refuel$$3 .gasStationId);
            parcel$$2 .writeString(refuel$$3 .locationLatlng);
            parcel$$2 .writeInt(refuel$$3 .id);
            parcel$$2 .writeDouble(refuel$$3 .amountMoney);
            parcel$$2 .writeString(refuel$$3 .gasStationName);
            parcel$$2 .writeString(refuel$$3 .taxNo);
            // A null list is written as -1 so read can tell it apart from an empty list, which is
            // written as size 0 with no elements after it.
            if (refuel$$3 .pacJobRefuelAttachList == null) {
                parcel$$2 .writeInt(-1);
            } else {
                parcel$$2 .writeInt(refuel$$3 .pacJobRefuelAttachList.size());
                // Every attachment shares this identity map, so an attachment instance repeated in
                // the list is written in full only the first time.
                for (PacJobRefuelAttach pacJobRefuelAttach$$2 : refuel$$3 .pacJobRefuelAttachList) {
                    PacJobRefuelAttach$$Parcelable.write(pacJobRefuelAttach$$2, parcel$$2, flags, identityMap$$1);
                }
            }
            parcel$$2 .writeInt(refuel$$3 .objectId);
            parcel$$2 .writeString(refuel$$3 .locationPoi);
            parcel$$2 .writeString(refuel$$3 .phaseName);
        }
    }

    public dev.ralvilin.api.model.PacJobRefuel getParcel() {
        return refuel$$0;
    }

    /**
     * Reads the number that write put first. A number already in the map means the object was
     * built earlier in this parcel, so the stored instance is returned and no fields are read.
     */
    public static dev.ralvilin.api.model.PacJobRefuel read(Parcel parcel$$3, IdentityCollection identityMap$$2) {
        int identity$$2 = parcel$$3 .readInt();
        if (identityMap$$2 .containsKey(identity$$2)) {
            // A number that is still only reserved belongs to an object under construction, and
            // the read stops with an exception instead of looping.
            if (identityMap$$2 .isReserved(identity$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((dev.ralvilin.api.model.PacJobRefuel) identityMap$$2 .get(identity$$2));
            }
        } else {
            // The new, still-empty instance is registered before its fields are read, so nested
            // reads that point back to it get this same object.
            int identity$$3 = identityMap$$2 .reserve();
            dev.ralvilin.api.model.PacJobRefuel refuel$$1 = new dev.ralvilin.api.model.PacJobRefuel();
            identityMap$$2 .put(identity$$3, refuel$$1);
            // Fields must be read in exactly the order write emitted them; a Parcel carries no
            // field names, so one mismatch corrupts every value after it.
            refuel$$1 .no = parcel$$3 .readString();
            refuel$$1 .objectMileage = parcel$$3 .readDouble();
            refuel$$1 .locationPoiDistance = parcel$$3 .readDouble();
            refuel$$1 .refuelDate = ((java.util.Date) parcel$$3 .readSerializable());
            refuel$$1 .phaseId = parcel$$3 .readInt();
            refuel$$1 .remark = parcel$$3 .readString();
            refuel$$1 .locationAddress = parcel$$3 .readString();
            refuel$$1 .amountLitre = parcel$$3 .readDouble();
            refuel$$1 .createdDate = ((java.util.Date) parcel$$3 .readSerializable());
            refuel$$1 .driverId = parcel$$3 .readInt();
            refuel$$1 .createdBy = parcel$$3 .readString();
            refuel$$1 .gasStationId = parcel$$3 .readInt();
            refuel$$1 .locationLatlng = parcel$$3 .readString();
            refuel$$1 .id = parcel$$3 .readInt();
            refuel$$1 .amountMoney = parcel$$3 .readDouble();
            refuel$$1 .gasStationName = parcel$$3 .readString();
            refuel$$1 .taxNo = parcel$$3 .readString();
            // Size prefix from write: -1 decodes to a null list, 0 to an empty ArrayList, and n
            // above 0 to a list presized to n and filled by n attachment reads.
            int int$$6 = parcel$$3 .readInt();
            if (int$$6 < 0) {
                refuel$$1 .pacJobRefuelAttachList = null;
            } else {
                java.util.List<dev.ralvilin.api.model.PacJobRefuelAttach> arrayList$$4 = new java.util.ArrayList<dev.ralvilin.api.model.PacJobRefuelAttach>(int$$6);
                for (int int$$7 = 0; int$$7 < int$$6; int$$7++ ) {
                    arrayList$$4 .add(PacJobRefuelAttach$$Parcelable.read(parcel$$3, identityMap$$2));
                }
                refuel$$1 .pacJobRefuelAttachList = arrayList$$4;
            }
            refuel$$1 .objectId = parcel$$3 .readInt();
            refuel$$1 .locationPoi = parcel$$3 .readString();
            refuel$$1 .phaseName = parcel$$3 .readString();
            // Registers the finished instance under the number read from the parcel, so later
            // back-references in the same read resolve to it.
            identityMap$$2 .put(identity$$2, refuel$$1);
            return refuel$$1;
        }
    }

}
