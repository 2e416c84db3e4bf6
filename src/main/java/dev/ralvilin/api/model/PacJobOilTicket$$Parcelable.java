/*
 * Lets a PacJobOilTicket travel through an Android Parcel by wrapping it and writing or reading
 * its fields by hand. write always puts an identity key first. Only the first time an instance is
 * seen in the IdentityCollection does it follow with the fourteen fields in a fixed order. read
 * takes the key and either returns the instance already rebuilt under it or builds a new one,
 * reading the fields in the same order. CREATOR and writeToParcel each start a fresh
 * IdentityCollection, so shared instances are tracked only within one top-level write or read.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PacJobOilTicket$$Parcelable implements Parcelable, ParcelWrapper<PacJobOilTicket> {

    private PacJobOilTicket pacJobOilTicket$$0;

    /**
     * Android looks this field up by name to recreate the wrapper from a Parcel, which is why the
     * unused warning is suppressed.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<PacJobOilTicket$$Parcelable> CREATOR = new Creator<PacJobOilTicket$$Parcelable>() {

        public PacJobOilTicket$$Parcelable createFromParcel(Parcel parcel) {
            return new PacJobOilTicket$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PacJobOilTicket$$Parcelable[] newArray(int size) {
            return new PacJobOilTicket$$Parcelable[size];
        }
    };

    public PacJobOilTicket$$Parcelable(PacJobOilTicket pacJobOilTicket$$2) {
        pacJobOilTicket$$0 = pacJobOilTicket$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(pacJobOilTicket$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * getKey returns -1 for an instance not yet written. In that case put assigns a new key, which
     * is written before the fields, and a repeat of the same instance writes only its key.
     * Example: a ticket written twice with one collection produces key k plus its fields, then
     * just k. The field order must match read exactly, because Parcel values carry no names.
     */
    public static void write(PacJobOilTicket pacJobOilTicket$$1, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
        int identity$$0 = identityCollection$$0.getKey(pacJobOilTicket$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityCollection$$0.put(pacJobOilTicket$$1));
            parcel$$1.writeString(pacJobOilTicket$$1.ticketNumber);
            parcel$$1.writeDouble(pacJobOilTicket$$1.ticketLiter);
            parcel$$1.writeString(pacJobOilTicket$$1.ticketRemark);
            parcel$$1.writeString(pacJobOilTicket$$1.ticketZoneName);
            parcel$$1.writeString(pacJobOilTicket$$1.ticketTel);
            parcel$$1.writeInt(pacJobOilTicket$$1.ticketPacId);
            parcel$$1.writeSerializable(pacJobOilTicket$$1.ticketSignatureDriverDate);
            parcel$$1.writeInt(pacJobOilTicket$$1.ticketGasStationId);
            parcel$$1.writeString(pacJobOilTicket$$1.ticketZoneLatLng);
            parcel$$1.writeInt(pacJobOilTicket$$1.ticketStatus);
            parcel$$1.writeString(pacJobOilTicket$$1.ticketDetail);
            parcel$$1.writeSerializable(pacJobOilTicket$$1.ticketSignatureIssuerDate);
            parcel$$1.writeInt(pacJobOilTicket$$1.ticketId);
            parcel$$1.writeString(pacJobOilTicket$$1.ticketName);
        }
    }

    public int describeContents() {
        return 0;
    }

    public PacJobOilTicket getParcel() {
        return pacJobOilTicket$$0;
    }

    /**
     * Reading key k a second time returns the same object, so shared references survive the round
     * trip. A key that is only reserved means its object is still being built, so an exception is
     * thrown rather than handing out a half-filled instance.
     */
    public static PacJobOilTicket read(Parcel parcel$$2, IdentityCollection identityCollection$$1) {
        int identity$$1 = parcel$$2.readInt();
        if (identityCollection$$1.containsKey(identity$$1)) {
            if (identityCollection$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PacJobOilTicket) identityCollection$$1.get(identity$$1);
        } else {
            // The reserved key is filled with the empty ticket before any field is read. The
            // ticket is stored under the parcel's key only after all its fields are set.
            int key$$10 = identityCollection$$1.reserve();
            PacJobOilTicket pacJobOilTicket$$3 = new PacJobOilTicket();
            identityCollection$$1.put(key$$10, pacJobOilTicket$$3);
            pacJobOilTicket$$3.ticketNumber = parcel$$2.readString();
            pacJobOilTicket$$3.ticketLiter = parcel$$2.readDouble();
            pacJobOilTicket$$3.ticketRemark = parcel$$2.readString();
            pacJobOilTicket$$3.ticketZoneName = parcel$$2.readString();
            pacJobOilTicket$$3.ticketTel = parcel$$2.readString();
            pacJobOilTicket$$3.ticketPacId = parcel$$2.readInt();
            pacJobOilTicket$$3.ticketSignatureDriverDate = (Date) parcel$$2.readSerializable();
            pacJobOilTicket$$3.ticketGasStationId = parcel$$2.readInt();
            pacJobOilTicket$$3.ticketZoneLatLng = parcel$$2.readString();
            pacJobOilTicket$$3.ticketStatus = parcel$$2.readInt();
            pacJobOilTicket$$3.ticketDetail = parcel$$2.readString();
            pacJobOilTicket$$3.ticketSignatureIssuerDate = (Date) parcel$$2.readSerializable();
            pacJobOilTicket$$3.ticketId = parcel$$2.readInt();
            pacJobOilTicket$$3.ticketName = parcel$$2.readString();
            identityCollection$$1.put(identity$$1, pacJobOilTicket$$3);
            return pacJobOilTicket$$3;
        }
    }
}
