/*
 * Adapter that draws each row of a two-line list, taking line one and line two from two parallel
 * string lists at the same position. getView inflates basic_list for every row, and getCount
 * reports the size of the first list, or 0 when it is null.
 */
package jalmelor.mybusservicesp.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jalmelor.mybusservicesp.R;

import java.util.ArrayList;

public class DrawerBasicListAdapter extends ArrayAdapter<String>{

    private static final int settingsCount = 4;
    private Activity context;
    /**
     * Static, so every instance shares these lists and a new constructor call replaces them for
     * all; the second list needs at least as many entries as the first.
     */
    private static ArrayList<String> itemLine1, itemLine2;

    public DrawerBasicListAdapter(Activity context, ArrayList<String> itemName, ArrayList<String> itemRef)  {
        super(context, R.layout.basic_list, itemName);
        this.context = context;
        this.itemLine1 = itemName;
        this.itemLine2 = itemRef;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        View rowView = inflater.inflate(R.layout.basic_list, null, true);

        TextView item1 = (TextView) rowView.findViewById(R.id.tvLine1);

        TextView item2 = (TextView) rowView.findViewById(R.id.tvLine2);


        item1.setText(itemLine1.get(position));
        item2.setText(itemLine2.get(position));

        return rowView;

    }

    @Override
    public int getCount() {
        int diff=0;

        if(itemLine1!=null)
            diff = itemLine1.size();

        return diff;
    }
}
