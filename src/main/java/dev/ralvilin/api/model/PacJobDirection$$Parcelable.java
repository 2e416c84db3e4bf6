/*
 * Moves a PacJobDirection and its break points through an Android Parcel: writeToParcel and
 * createFromParcel each start a new IdentityCollection, and write and read pass that same
 * collection down to writeDirectionList and readDirectionList. Each object goes out as an identity
 * key, followed by its contents only the first time it is met in that collection. The list is
 * written as a size and then one entry per item, and read rebuilds it in the same order.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for PacJobDirection; read takes the fields in the order write puts them. Its
 * break points are written inline; a negative size stands for a null list.
 */
public class PacJobDirection$$Parcelable implements Parcelable, ParcelWrapper<PacJobDirection> {

    private PacJobDirection pacJobDirection$$0;

    /**
     * Android finds this public static field by name to recreate the wrapper.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<PacJobDirection$$Parcelable> CREATOR = new Creator<PacJobDirection$$Parcelable>() {

        public PacJobDirection$$Parcelable createFromParcel(Parcel parcel) {
            return new PacJobDirection$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PacJobDirection$$Parcelable[] newArray(int size) {
            return new PacJobDirection$$Parcelable[size];
        }
    };

    public PacJobDirection$$Parcelable(PacJobDirection pacJobDirection) {
        pacJobDirection$$0 = pacJobDirection;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The collection starts empty here, so shared instances are only recognised within this
        // one write.
        write(pacJobDirection$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * A null instance is written as the key 0 that IdentityCollection keeps for null.
     */
    public static void write(PacJobDirection pacJobDirection, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // -1 means this instance is new; any other key is written on its own.
        int identity = identityCollection.getKey(pacJobDirection);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put returns the new key, written ahead of the list so read can store the instance
            // under it.
            parcel.writeInt(identityCollection.put(pacJobDirection));
            if (pacJobDirection.directionList == null) {
                // An empty list is written as 0 with no entries, so read gives back an empty list
                // and not null.
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(pacJobDirection.directionList.size());
                // Each item shares the outer collection: a list [A, B, A] writes size 3, A's key
                // and fields, B's key and fields, then A's key alone.
                for (PacJobDirectionList item : pacJobDirection.directionList) {
                    writeDirectionList(item, parcel, identityCollection);
                }
            }
        }
    }

    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public PacJobDirection getParcel() {
        return pacJobDirection$$0;
    }

    public static PacJobDirection read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // A known key still marked reserved has no finished instance, so read throws instead
            // of returning it.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PacJobDirection) identityCollection.get(identity);
        }
        // The instance is stored under a reserved key before its list is read.
        int reserved = identityCollection.reserve();
        PacJobDirection pacJobDirection = new PacJobDirection();
        identityCollection.put(reserved, pacJobDirection);
        int size = parcel.readInt();
        // For a negative size nothing is assigned and directionList stays null as on a new
        // instance.
        if (size >= 0) {
            List<PacJobDirectionList> list = new ArrayList<PacJobDirectionList>(size);
            for (int i = 0; i < size; i++) {
                // For [A, B, A] the third read finds A's key already known and returns the same
                // object as the first.
                list.add(readDirectionList(parcel, identityCollection));
            }
            pacJobDirection.directionList = list;
        }
        // Stored under the parcel's key so later references to it return this object.
        identityCollection.put(identity, pacJobDirection);
        return pacJobDirection;
    }

    /**
     * Uses the same key-then-fields scheme as write: three ints, then the coordinate and address
     * strings.
     */
    private static void writeDirectionList(PacJobDirectionList directionList, Parcel parcel, IdentityCollection identityCollection) {
        int identity = identityCollection.getKey(directionList);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCollection.put(directionList));
            // directionId, directionListOrder and directionCheckIn are all ints, so swapping two
            // here and not in readDirectionList would swap their values with no error.
            parcel.writeInt(directionList.directionId);
            parcel.writeInt(directionList.directionListOrder);
            parcel.writeInt(directionList.directionCheckIn);
            parcel.writeString(directionList.directionLatLng);
            parcel.writeString(directionList.directionAddress);
        }
    }

    private static PacJobDirectionList readDirectionList(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // Same rule as in read: a reserved key with no instance behind it stops reading.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PacJobDirectionList) identityCollection.get(identity);
        }
        int reserved = identityCollection.reserve();
        PacJobDirectionList directionList = new PacJobDirectionList();
        // The empty break point is stored under a reserved key before its fields are read.
        identityCollection.put(reserved, directionList);
        directionList.directionId = parcel.readInt();
        directionList.directionListOrder = parcel.readInt();
        directionList.directionCheckIn = parcel.readInt();
        directionList.directionLatLng = parcel.readString();
        directionList.directionAddress = parcel.readString();
        // Keyed by the parcel's identity so a repeated entry resolves to this object.
        identityCollection.put(identity, directionList);
        return directionList;
    }
}
