/*
 * Gson fills the IMEI and four Expire records from JSON. Each record has an alert flag, the date
 * text, two expiry flags and a day difference. VehicleExpire$$Parcelable copies these fields one
 * by one in a fixed order, so adding or reordering a field here needs the same change there.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Expiry alerts of one vehicle, matched to it by IMEI. payExpire is read without a null check.
 */
@Parcel
public class VehicleExpire {
    @SerializedName("imei")
    String imei;
    @SerializedName("pay_expire")
    Expire payExpire;
    @SerializedName("act")
    Expire act;
    @SerializedName("insurance")
    Expire insurance;
    @SerializedName("tax")
    Expire tax;

    public String getImei() {
        return imei;
    }

    public Expire getPayExpire() {
        return payExpire;
    }

    public Expire getAct() {
        return act;
    }

    public Expire getInsurance() {
        return insurance;
    }

    public Expire getTax() {
        return tax;
    }

    /**
     * Carried by the VehicleExpire wrapper.
     */
    @Parcel
    public static class Expire {
        /**
         * The Expire flags travel through a Parcel as 1 or 0 ints, written and read in declaration
         * order.
         */
        @SerializedName("show_alert")
        boolean showAlert;
        /**
         * "yyyy-MM-dd", kept as text.
         */
        @SerializedName("expire_date")
        String expireDate;
        @SerializedName("over")
        boolean over;
        @SerializedName("expired_today")
        boolean expiredToday;
        /**
         * The day count comes straight from the server; nothing here computes it from expireDate.
         */
        @SerializedName("day_diff")
        int dayDiff;

        public boolean isShowAlert() {
            return showAlert;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public boolean isOver() {
            return over;
        }

        public boolean isExpiredToday() {
            return expiredToday;
        }

        public int getDayDiff() {
            return dayDiff;
        }
    }
}
