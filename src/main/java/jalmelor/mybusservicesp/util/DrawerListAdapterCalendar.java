/*
 * Spinner adapter over a string array that draws both the closed spinner and its drop-down entries
 * as black text. Items, views and the count all come from the array stored by the constructor, and
 * each item's id is its position.
 */
package jalmelor.mybusservicesp.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jalmelor.mybusservicesp.Source;

public class DrawerListAdapterCalendar extends ArrayAdapter<String>{

    private static final int settingsCount = 4;
    private Activity context;
    /**
     * Static: all instances share one array and one source, and the most recent constructor call
     * sets them for every adapter.
     */
    private static String[] itemLine;
    private static Source source;

    public DrawerListAdapterCalendar(Activity context, String[] itemName,Source source)  {
        super(context, android.R.layout.simple_spinner_item, itemName);
        this.context = context;
        this.itemLine = itemName;
        this.source = source;
    }

    @Override
    public String getItem(int position) {
        return itemLine[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class builds a simple_spinner_item view, which is a TextView, so the cast
        // holds; the text is then set again from the stored array.
        View view = super.getView(position, convertView, parent);
        ((TextView) view).setTextColor(Color.BLACK);
        ((TextView) view).setText(itemLine[position]);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        ((TextView) view).setTextColor(Color.BLACK);
        ((TextView) view).setText(itemLine[position]);
        return view;
    }

    @Override
    public int getCount() {
        int diff=0;

        if(itemLine!=null)
            diff = itemLine.length;

        return diff;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
