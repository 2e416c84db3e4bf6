/*
 * Renders a seven-column table body for a TableView from a list of products. The first column is a
 * one-based row number, and the other six show name, brand, models, number, amount and free gift,
 * with "-" wherever the text is empty. The same list reference is given to the parent
 * TableDataAdapter and kept in a field that getCellView reads, so the caller's later changes to
 * that list show up in both.
 */
package dev.ralvilin.adapter.table;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableDataAdapter;

import dev.ralvilin.api.model.PacJobProduct;

import java.util.ArrayList;
import java.util.List;

public class PacJobProductDetailBodyTableAdapter extends TableDataAdapter {

    private List<PacJobProduct> pacJobProductList = new ArrayList<>();
    private Activity activity;

    public PacJobProductDetailBodyTableAdapter(Activity activity, List<PacJobProduct> pacJobProductList) {
        // The parent needs a list, so a null argument becomes a fresh empty list and the table
        // shows no rows; the field then keeps its own empty default.
        super(activity, pacJobProductList != null ? pacJobProductList : new ArrayList<PacJobProduct>());
        this.activity = activity;
        if (pacJobProductList != null) {
            this.pacJobProductList = pacJobProductList;
        }
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        TextView tv = new TextView(activity);
        try {
            // If the lookup or any getter throws, for example for a row past the end of the list,
            // the catch below returns a blank TextView without the size and gravity settings.
            PacJobProduct productData = getProductDataByIndex(rowIndex);
            switch (columnIndex) {

                case 0:
                    // Row numbers are one-based, so rowIndex 0 shows "1".
                    tv.setText(Integer.toString(rowIndex + 1));
                    break;

                case 1:
                    if (productData != null) {
                        tv.setText(!TextUtils.isEmpty(productData.getProductName()) ? productData.getProductName() : "-");
                    }
                    break;

                case 2:
                    if (productData != null) {
                        tv.setText(!TextUtils.isEmpty(productData.getProductBrand()) ? productData.getProductBrand() : "-");
                    }
                    break;

                case 3:
                    if (productData != null) {
                        tv.setText(!TextUtils.isEmpty(productData.getProductModels()) ? productData.getProductModels() : "-");
                    }
                    break;

                case 4:
                    if (productData != null) {
                        tv.setText(!TextUtils.isEmpty(productData.getProductNumber()) ? productData.getProductNumber() : "-");
                    }
                    break;

                case 5:
                    if (productData != null) {
                        tv.setText(!TextUtils.isEmpty(productData.getProductAmount()) ? productData.getProductAmount() : "-");
                    }
                    break;

                case 6:
                    if (productData != null) {
                        tv.setText(!TextUtils.isEmpty(productData.getProductFreeGift()) ? productData.getProductFreeGift() : "-");
                    }
                    break;
            }
            // Size and centring are applied to every column after its text is set, so a column
            // index above 6 still gets a styled but empty cell.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv.setGravity(Gravity.CENTER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tv;
    }

    /**
     * Returns null only if the field is null, and the cases above then leave the cell blank; an
     * index outside the list throws instead.
     */
    private PacJobProduct getProductDataByIndex(int rowIndex) {
        if (this.pacJobProductList != null)
            return this.pacJobProductList.get(rowIndex);
        return null;
    }
}
