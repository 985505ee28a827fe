package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The vehicle types of R.menu.vehicle_selection_menu as list rows (icon and title). Items are the
 * visible MenuItems, so a click hands on the menu item and its id.
 */
@EBean
public class VehicleAdapter extends BaseAdapter {

    @RootContext
    protected Context context;
    private List<MenuItem> items = new ArrayList<>();

    @AfterInject
    protected void afterInject() {
        // The popup menu is used only to inflate the menu resource; it is never shown.
        PopupMenu popupMenu = new PopupMenu(context, null);
        popupMenu.inflate(R.menu.vehicle_selection_menu);
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.vehicle_list_item, parent, false);
        } else {
            view = convertView;
        }

        MenuItem menuItem = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_vehicle_icon);
        TextView title = (TextView) view.findViewById(R.id.tv_vehicle_title);
        icon.setImageDrawable(menuItem.getIcon());
        title.setText(menuItem.getTitle());

        return view;
    }
}
