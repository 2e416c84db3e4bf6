/*
 * Renders vehicle history rows as a six-column table of time, status, address, speed, oil and
 * temperature. When a row has no address, findAddress sends a geocoding request for its lat/lng,
 * and the inner listener writes the answer into that cell and into the row's History object. A
 * failed lookup also stores text, either the "not found" message or "-", so any non-empty result
 * stops later redraws of the row from requesting again.
 */
package dev.ralvilin.adapter.table;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableDataAdapter;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.GeoCode;
import dev.ralvilin.api.model.customresponse.VehicleHistory;
import dev.ralvilin.common.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VehicleHistoryDetailBodyTableAdapter extends TableDataAdapter {

    private List<VehicleHistory.History> historyList = new ArrayList<>();
    private Activity activity;

    public VehicleHistoryDetailBodyTableAdapter(@NonNull Activity activity, List<VehicleHistory.History> historyList) {
        // A null list is passed to the parent as it is, while the field keeps its empty default.
        super(activity, historyList);
        this.activity = activity;
        if (historyList != null) {
            this.historyList = historyList;
        }
    }


    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        TextView tv = new TextView(activity);
        try {
            // A null field, such as a missing speed, throws here or below; the catch then returns
            // the cell with whatever was set before the failure.
            VehicleHistory.History historyData = getHistoryDataByIndex(rowIndex);
            switch (columnIndex) {

                case 0:
                    tv.setText(historyData.getTime());
                    tv.setGravity(Gravity.CENTER);
                    break;

                case 1:
                    // The style comes from the raw status first, and then commas become line
                    // breaks, so "A,B" shows on two lines.
                    DataUtils.setVehicleStatusTextViewStyle(tv, historyData.getStatus());
                    if (!TextUtils.isEmpty(historyData.getStatus()))
                        tv.setText(historyData.getStatus().replace(",", "\r\n"));
                    tv.setGravity(Gravity.CENTER);

                    break;

                case 2:
                    if (!TextUtils.isEmpty(historyData.getAddress())) {
                        tv.setText(historyData.getAddress());
                        tv.setGravity(Gravity.LEFT);
                    } else {
                        // The listener's constructor puts the placeholder text into this cell
                        // right away, and the cell keeps its default gravity rather than LEFT.
                        findAddress(rowIndex, historyData.getLatlng(), tv);
                    }
                    break;

                case 3:
                    // intValue drops any fractional part of the speed before it is shown.
                    tv.setText(Integer.toString(historyData.getSpeed().intValue()));
                    tv.setGravity(Gravity.RIGHT);
                    break;

                case 4:
                    tv.setText(Integer.toString(historyData.getOil().intValue()));
                    tv.setGravity(Gravity.RIGHT);

                    break;

                case 5:
                    // Temperature keeps its decimals, so 25 prints as "25.0".
                    tv.setText(Double.toString(historyData.getTemperature().doubleValue()));
                    tv.setGravity(Gravity.RIGHT);

                    break;
            }
            // The size applies to the placeholder and to later asynchronous text as well, because
            // both go into the same view.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tv;
    }

    private VehicleHistory.History getHistoryDataByIndex(int index) {
        return this.historyList.get(index);
    }

    /**
     * Each call sends a new request, and the listener holds the row index and the cell view so the
     * asynchronous result can reach both.
     */
    private void findAddress(int row, String latlng, TextView textView) {
        ApiRequester.Request(
                ApiRequester.getService().getGeoCodeFromEsri(latlng),
                GeoCode.class,
                new OnFindAddressResponse(row, textView));
    }

    /**
     * Receives the geocoding result for one row and turns every outcome into display text through
     * setAddress. A server error gives the "not found" message and a transport failure gives "-".
     */
    private class OnFindAddressResponse implements ResponseAsyncListener<GeoCode> {

        private int rowIndex;
        private TextView textView;

        public OnFindAddressResponse(int rowIndex, TextView textView) {
            this.rowIndex = rowIndex;
            this.textView = textView;
            // A "finding" placeholder is shown in the cell as soon as the listener is built, which
            // happens before the request is queued; the row keeps no address until the result.
            if (this.textView != null) {
                this.textView.setText(activity.getString(R.string.title_address_finding));
            }
        }

        @Override
        public void OnSuccess(GeoCode result) {
            try {
                // This is the default when the result is null or has no short address; the English
                // address is only used if the local short address is also present.
                String address = activity.getString(R.string.error_address_not_found);
                if (result != null && !TextUtils.isEmpty(result.getShortAddress())) {
                    // The English short address is preferred only when the app locale is English
                    // and that field is non-empty; otherwise the local short address is shown.
                    if (AppUtils.getLocale(activity) == Locale.ENGLISH && !TextUtils.isEmpty(result.getShortAddressEn())) {
                        address = result.getShortAddressEn();
                    } else {
                        address = result.getShortAddress();
                    }
                }
                setAddress(address);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void OnError(String errorMessage) {
            setAddress(activity.getString(R.string.error_address_not_found));
        }

        @Override
        public void OnFailure(String message, Throwable t) {
            setAddress("-");
        }

        /**
         * The text goes into the cell first and then into the row's History, so the next redraw
         * reads it from getAddress instead of asking again.
         */
        private void setAddress(String address) {
            try {
                if (this.textView != null) {
                    this.textView.setText(address);
                }
                if (this.rowIndex <= historyList.size()) {
                    historyList.get(this.rowIndex).setAddress(address);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
