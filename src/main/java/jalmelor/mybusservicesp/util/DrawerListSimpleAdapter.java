/*
 * Read-only variant of the trip list adapter: each row shows line, origin, destination and trip
 * id, taken at the same index from parallel lists, and the row is tagged with its info value. No
 * favourite button or database access is involved.
 */
package jalmelor.mybusservicesp.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jalmelor.mybusservicesp.R;
import jalmelor.mybusservicesp.Source;

import java.util.ArrayList;

public class DrawerListSimpleAdapter extends ArrayAdapter<String>{

    private static final int settingsCount = 4;
    private Activity context;
    /**
     * Static, so every instance shares these lists. The four displayed lists and info must each
     * have at least itemLine.size() entries, because getCount counts only itemLine.
     */
    private static ArrayList<String> itemLine,itemFrom,itemTo,imgid,info,tripId;
    private static Source source;

    public DrawerListSimpleAdapter(Activity context, ArrayList<String> itemName, ArrayList<String> itemFrom, ArrayList<String> itemTo, ArrayList<String> info, ArrayList<String> tripId, ArrayList<String> imgid, Source source)  {
        super(context, R.layout.drawer_list_item, itemName);
        this.context = context;
        this.itemFrom = itemFrom;
        this.itemLine = itemName;
        this.itemTo = itemTo;
        this.imgid = imgid;
        this.info = info;
        this.tripId = tripId;
        this.source = source;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        // Rows use drawer_list_linhas, not the drawer_list_item layout given to the superclass,
        // and a new view is inflated on every call.
        View rowView = inflater.inflate(R.layout.drawer_list_linhas, null, true);

        rowView.setTag(info.get(position));

        TextView tvLine = (TextView) rowView.findViewById(R.id.tvLine);
        TextView tvFrom = (TextView) rowView.findViewById(R.id.tvFrom);
        TextView tvTo = (TextView) rowView.findViewById(R.id.tvTo);
        TextView tvTripId = (TextView) rowView.findViewById(R.id.tvTrip);

        getContext();

        tvLine.setText(itemLine.get(position));
        tvFrom.setText(itemFrom.get(position));
        tvTo.setText(itemTo.get(position));
        tvTripId.setText(tripId.get(position));

        return rowView;

    }

    @Override
    public int getCount() {
        int diff=0;

        if(itemLine!=null)
            diff = itemLine.size();

        return diff;
    }
}
