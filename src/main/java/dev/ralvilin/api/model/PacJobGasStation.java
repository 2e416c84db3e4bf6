/*
 * Holds a gas station's id, name and code read by Gson; id and name have setters, code only a
 * getter.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

public class PacJobGasStation {
    @SerializedName("id")
    int id;
    @SerializedName("name")
    String name;
    @SerializedName("code")
    String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }
}
