/*
 * Gson model of a vehicle's track: a list of History points, the vehicle's speed limit and a
 * Summary with a duration text. The setters let a caller replace the parsed parts, and History
 * keeps setters for opt, address and park so single points can be changed after parsing while the
 * rest stays as the server sent it.
 */
package dev.ralvilin.api.model.customresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The track of one vehicle over a time range. Inside this class "Object" is the nested type.
 */
public class VehicleHistory {
    @SerializedName("history_data")
    List<History> historyData;
    /**
     * Gson builds the nested type here from the JSON object, reading only its speed_limit key.
     */
    @SerializedName("object")
    Object object;
    @SerializedName("summary")
    Summary summary;

    public List<History> getHistoryData() {
        return historyData;
    }

    public void setHistoryData(List<History> historyData) {
        this.historyData = historyData;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    /**
     * One track point.
     */
    public static class History {
        /**
         * Primitive, so a missing id reads as 0.
         */
        @SerializedName("id")
        int id;
        /**
         * Kept as the server's text, not a Date, so the Date adapter registered in JsonUtils does
         * not apply to it.
         */
        @SerializedName("time")
        String time;
        @SerializedName("status")
        String status;
        /**
         * Boxed Doubles stay null when the key is missing or null, where a primitive double would
         * read 0; callers must check for null before unboxing.
         */
        @SerializedName("speed")
        Double speed;
        @SerializedName("oil")
        Double oil;
        @SerializedName("temperature")
        Double temperature;
        /**
         * Icon path containing "gray", which the map swaps for a colour.
         */
        @SerializedName("opt")
        String opt;
        /**
         * Coordinates arrive as strings, both combined in latlng and split in lat and lng; none of
         * them is parsed here.
         */
        @SerializedName("latlng")
        String latlng;
        @SerializedName("lat")
        String lat;
        @SerializedName("lng")
        String lng;
        @SerializedName("address")
        String address;
        /**
         * Set by the map, not by the server.
         */
        boolean park;

        public int getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }

        public Double getSpeed() {
            return speed;
        }

        public Double getOil() {
            return oil;
        }

        public Double getTemperature() {
            return temperature;
        }

        public String getOpt() {
            return opt;
        }

        public void setOpt(String opt) {
            this.opt = opt;
        }

        public String getLatlng() {
            return latlng;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * park has no SerializedName but is not transient, so Gson still maps a JSON key named
         * park if one is sent; otherwise it reads false.
         */
        public boolean isPark() {
            return park;
        }

        public void setPark(boolean park) {
            this.park = park;
        }
    }

    /**
     * The vehicle the track belongs to.
     */
    public static class Object {
        /**
         * Primitive, so a missing speed_limit reads as 0.
         */
        @SerializedName("speed_limit")
        double speedLimit;

        public double getSpeedLimit() {
            return speedLimit;
        }
    }

    public static class Summary {
        /**
         * Kept as display text; it is not parsed into a duration.
         */
        @SerializedName("time_duration_text")
        String timeDurationText;

        public String getTimeDurationText() {
            return timeDurationText;
        }
    }
}
