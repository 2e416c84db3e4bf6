/*
 * Renders a list of Menu entries, each row an icon beside its text. Rows are recycled through
 * convertView with a ViewHolder kept in the view's tag. The constructor stores the caller's list
 * reference, so the count and items come from that list.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.data.Menu;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    //instance.
    private Activity activity;
    /**
     * Held by reference; a null list makes getCount throw.
     */
    private List<Menu> menuList;
    private LayoutInflater inflater;
    private ViewHolder holder;

    //constructor.
    public MenuAdapter(Activity activity, List<Menu> menuList) {
        this.activity = activity;
        this.menuList = menuList;

        if (inflater == null) {
            inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Menu getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only new rows inflate and look up their views; recycled rows reuse the tagged holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_menu, parent, false);

            holder = new ViewHolder();
            holder.menuText = convertView.findViewById(R.id.menuText);
            holder.menuIcon = convertView.findViewById(R.id.menuIcon);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Menu menu = getItem(position);

        // A null menu or null text leaves the row as it was, so a recycled row keeps the earlier
        // text and icon; the icon is set only together with the text.
        if (BeanUtils.isNotNull(menu)) {
            if (BeanUtils.isNotNull(menu.getMenuText())) {
                //set text.
                holder.menuText.setText(menu.getMenuText());
                holder.menuIcon.setImageDrawable(menu.getMenuDrawableIcon());
            }
        }

        return convertView;
    }



    /*==============================================================================================
    | inner class.
    ==============================================================================================*/

    /*==============================================================================================
    | inner class : ViewHolder
    \*============================================================================================*/
    private class ViewHolder {
        TextView menuText;
        ImageView menuIcon;
    }
}
