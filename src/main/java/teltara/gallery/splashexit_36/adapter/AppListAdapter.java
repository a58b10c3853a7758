/*
 * Builds the grid cells for a list of AppEntry, binding each cell's name and loading its icon from
 * the entry's address.
 */
package teltara.gallery.splashexit_36.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import teltara.gallery.R;
import teltara.gallery.splashexit_36.Model.AppEntry;

/**
 * Grid cells of the splash's app list: icon and name. Taps are handled by the grid's owner,
 * which opens the entry's link.
 */
public class AppListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AppEntry> apps;

    public AppListAdapter(Context context, ArrayList<AppEntry> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since entries carry none.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A layout is inflated only when the grid has no recycled cell to give; otherwise the
            // cell is rebound.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_app, parent, false);
        }
        AppEntry app = apps.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
        TextView name = (TextView) convertView.findViewById(R.id.app_name);
        name.setText(app.getName());
        // A failed load leaves the icon empty.
        Glide.with(context).load(app.getIcon()).into(icon);
        return convertView;
    }
}
