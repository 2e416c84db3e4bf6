/*
 * Holds a job's customer first and last name, read by Gson and carried in a Parcel by
 * PacJobCustomer$$Parcelable.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * The fields are package-private, so the wrapper in this package sets them directly when reading.
 */
@Parcel
public class PacJobCustomer {
    @SerializedName("customer_first_name")
    String customerFirstName;
    @SerializedName("customer_last_name")
    String customerLastName;

    public String getCustomerFirstName() {
        return customerFirstName;
    }

    public String getCustomerLastName() {
        return customerLastName;
    }
}
