/*
 * Gson fills both lists from gas_station_list and refuel_phase_list. A key missing from the JSON
 * leaves its list null rather than empty, so callers must check before iterating.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The choices offered by the refuel editor.
 */
public class PacJobRefuelSelectData {
    @SerializedName("gas_station_list")
    List<PacJobGasStation> pacJobGasStationList;
    @SerializedName("refuel_phase_list")
    List<PacJobRefuelPhase> pacJobRefuelPhaseList;

    public List<PacJobGasStation> getPacJobGasStationList() {
        return pacJobGasStationList;
    }

    public List<PacJobRefuelPhase> getPacJobRefuelPhaseList() {
        return pacJobRefuelPhaseList;
    }
}
