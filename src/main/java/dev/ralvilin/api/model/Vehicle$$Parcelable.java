/*
 * Moves a Vehicle into and out of an Android Parcel as a Parceler ParcelWrapper. write emits an
 * identity key and then every field in a fixed order, handing nested VehicleExpire, LastPark and
 * RealTimeData values to their own static write methods with the same IdentityCollection. read
 * consumes the parcel in exactly that order and rebuilds a new Vehicle. Because write and read
 * share no schema, a field added to Vehicle must be written and read at the same position, or
 * every later value is read from the wrong place.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Vehicle$$Parcelable implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.Vehicle> {

  /**
   * The wrapped instance; getParcel hands back this same reference, both for one built by the
   * caller and for one rebuilt by createFromParcel.
   */
  private dev.ralvilin.api.model.Vehicle vehicle$$0;

  public Vehicle$$Parcelable(dev.ralvilin.api.model.Vehicle vehicle) {
    vehicle$$0 = vehicle;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A new IdentityCollection per top-level call means repeated references are recognised only
    // within this one Vehicle graph.
    write(vehicle$$0, parcel, flags, new IdentityCollection());
  }

  /**
   * The flags arrive as i and are passed unchanged to the nested writers.
   */
  public static void write(dev.ralvilin.api.model.Vehicle vehicle, Parcel parcel, int i, IdentityCollection identityCollection) {
    int key = identityCollection.getKey(vehicle);
    // A key other than -1 means this object was already written in this pass, so only its key is
    // emitted; read later sees a known key and returns the instance it already built.
    if (key != -1) {
      parcel.writeInt(key);
      return;
    }
    parcel.writeInt(identityCollection.put(vehicle));
    parcel.writeSerializable(vehicle.objectLastTime);
    parcel.writeString(vehicle.objectDriver);
    parcel.writeString(vehicle.objectNumberProvince);
    parcel.writeString(vehicle.objectNumber);
    parcel.writeString(vehicle.objectSimNumber);
    parcel.writeString(vehicle.objectLastPosition);
    parcel.writeString(vehicle.objectOverTemp);
    parcel.writeString(vehicle.objectUserUsername);
    parcel.writeInt(vehicle.objectOverSpeed);
    parcel.writeString(vehicle.categoriesIcon);
    parcel.writeString(vehicle.objectIMEI);
    VehicleExpire$$Parcelable.write(vehicle.vehicleExpire, parcel, i, identityCollection);
    parcel.writeInt(vehicle.objectParkLimit);
    parcel.writeString(vehicle.objectName);
    parcel.writeInt(vehicle.categoriesId);
    parcel.writeString(vehicle.objectCarChassis);
    // A null list is written as size -1 so read restores null, while an empty list writes 0 and
    // reads back as an empty ArrayList.
    if (vehicle.lastParkList == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(vehicle.lastParkList.size());
      for (dev.ralvilin.api.model.LastPark lastPark : vehicle.lastParkList) {
        LastPark$$Parcelable.write(lastPark, parcel, i, identityCollection);
      }
    }
    RealTimeData$$Parcelable.write(vehicle.realTimeData, parcel, i, identityCollection);
    parcel.writeString(vehicle.objectCarModel);
    parcel.writeString(vehicle.objectCarType);
    parcel.writeInt(vehicle.objectId);
    parcel.writeInt(vehicle.objectAssetId);
    parcel.writeString(vehicle.objectLastState);
  }

  @Override
  public dev.ralvilin.api.model.Vehicle getParcel() {
    return vehicle$$0;
  }

  /**
   * Android recreates the wrapper through this static CREATOR, and each unparcel starts with an
   * empty IdentityCollection.
   */
  public static final Parcelable.Creator<Vehicle$$Parcelable> CREATOR = new Parcelable.Creator<Vehicle$$Parcelable>() {
    @Override
    public Vehicle$$Parcelable createFromParcel(Parcel parcel) {
      return new Vehicle$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Vehicle$$Parcelable[] newArray(int size) {
      return new Vehicle$$Parcelable[size];
    }
  };

  public static dev.ralvilin.api.model.Vehicle read(Parcel parcel, IdentityCollection identityCollection) {
    int key = parcel.readInt();
    // A key already seen in this read returns the earlier instance. A key still marked reserved
    // means that object is unfinished, so reading stops with ParcelerRuntimeException.
    if (identityCollection.containsKey(key)) {
      if (identityCollection.isReserved(key)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (dev.ralvilin.api.model.Vehicle) identityCollection.get(key);
    }
    int reserve = identityCollection.reserve();
    dev.ralvilin.api.model.Vehicle vehicle;
    // Built through the no-argument constructor and filled by direct field writes, which works
    // because this class shares Vehicle's package.
    dev.ralvilin.api.model.Vehicle newVehicle = new dev.ralvilin.api.model.Vehicle();
    identityCollection.put(reserve, newVehicle);
    newVehicle.objectLastTime = (java.util.Date) parcel.readSerializable();
    newVehicle.objectDriver = parcel.readString();
    newVehicle.objectNumberProvince = parcel.readString();
    newVehicle.objectNumber = parcel.readString();
    newVehicle.objectSimNumber = parcel.readString();
    newVehicle.objectLastPosition = parcel.readString();
    newVehicle.objectOverTemp = parcel.readString();
    newVehicle.objectUserUsername = parcel.readString();
    newVehicle.objectOverSpeed = parcel.readInt();
    newVehicle.categoriesIcon = parcel.readString();
    newVehicle.objectIMEI = parcel.readString();
    newVehicle.vehicleExpire = VehicleExpire$$Parcelable.read(parcel, identityCollection);
    newVehicle.objectParkLimit = parcel.readInt();
    newVehicle.objectName = parcel.readString();
    newVehicle.categoriesId = parcel.readInt();
    newVehicle.objectCarChassis = parcel.readString();
    // The size written by write: -1 gives a null list, 3 gives an ArrayList presized to 3 holding
    // three LastPark reads.
    int size = parcel.readInt();
    java.util.ArrayList<dev.ralvilin.api.model.LastPark> list;
    if (size < 0) {
      list = null;
    } else {
      list = new java.util.ArrayList<dev.ralvilin.api.model.LastPark>(size);
      for (int index = 0; index < size; index++) {
        dev.ralvilin.api.model.LastPark lastPark;
        lastPark = LastPark$$Parcelable.read(parcel, identityCollection);
        list.add(lastPark);
      }
    }
    newVehicle.lastParkList = list;
    newVehicle.realTimeData = RealTimeData$$Parcelable.read(parcel, identityCollection);
    newVehicle.objectCarModel = parcel.readString();
    newVehicle.objectCarType = parcel.readString();
    newVehicle.objectId = parcel.readInt();
    newVehicle.objectAssetId = parcel.readInt();
    newVehicle.objectLastState = parcel.readString();
    vehicle = newVehicle;
    // Registers the finished Vehicle under the key read first, so later occurrences of that key
    // resolve to this same object.
    identityCollection.put(key, vehicle);
    return vehicle;
  }

  @Override
  public int describeContents() {
    // 0 declares that the flattened data holds no file descriptors.
    return 0;
  }
}
