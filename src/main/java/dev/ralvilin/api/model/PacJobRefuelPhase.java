/*
 * One refuel phase choice, an id with a display name, that Gson fills from the refuel_phase_list
 * array; it has setters and is not annotated for Parceler.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

public class PacJobRefuelPhase {
    @SerializedName("id")
    int id;
    @SerializedName("name")
    String name;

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
}
