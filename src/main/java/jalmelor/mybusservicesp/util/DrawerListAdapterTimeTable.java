/*
 * Expandable list adapter in which each group is a stop and its single child shows every departure
 * time for that stop. getGroupView shows the stop name, while getChildView builds rows of at most
 * five fixed-width time boxes inside layoutForecast2 from the stop's time list. Group and child
 * ids are positions and are declared unstable.
 */
package jalmelor.mybusservicesp.util;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalmelor.mybusservicesp.R;
import jalmelor.mybusservicesp.Source;
import jalmelor.mybusservicesp.model.StopWithTimes;

import java.util.ArrayList;
import java.util.List;

public class DrawerListAdapterTimeTable extends BaseExpandableListAdapter {

    private Activity context;
    /**
     * Static, so all instances share the list passed to the latest constructor call; getGroupCount
     * throws if it is null.
     */
    private static ArrayList<StopWithTimes> itemLine;
    private static Source source;

    public DrawerListAdapterTimeTable(Activity context, ArrayList<StopWithTimes> itemName, Source source)  {
        Log.i("@Expanded List Constructor","Constructor");
        this.context = context;
        this.itemLine = itemName;
        this.source = source;
        Log.i("@Expanded List Constructor","Constructor End");
    }

    //returns the Object of the child item in a group
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Every child position maps to the whole time list, which matches the one child per group
        // returned by getChildrenCount.
        return itemLine.get(groupPosition).getTimeTable();
    }

    //returns the ID of the child item in a group
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.drawer_list_timetable_child, null, true);

        List<String> stopList=itemLine.get(groupPosition).getTimeTable();

        final float DENSITY=context.getResources().getDisplayMetrics().density;
        // Converts 50 dp to pixels with rounding; at density 2.0 this is (int)(100 + 0.5) = 100
        // pixels.
        final int LINEWIDTH=(int)(50 * DENSITY + 0.5f);

        LinearLayout layoutRemaining = (LinearLayout) rowView.findViewById(R.id.layoutForecast2);

        int ind=0;

        LinearLayout rowLine = new LinearLayout(context);

        rowLine.setOrientation(LinearLayout.HORIZONTAL);

        // Times are laid out in rows of five
        for (String s : stopList) {

            // At the start of each group of five, the current row is attached and a new one is
            // begun. For seven times this attaches the initial empty row, then a row holding times
            // 1–5, and after the loop a row with times 6–7.
            if(ind==0){
                layoutRemaining.addView(rowLine);

                rowLine = new LinearLayout(context);
            }

            TextView txtRemaing = new TextView(context);
            txtRemaing.setGravity(Gravity.CENTER);
            // Keeps the first five characters, so "08:15:00" becomes "08:15"; a string shorter
            // than five characters throws.
            txtRemaing.setText(s.substring(0,5));
            txtRemaing.setBackground(context.getDrawable(R.drawable.rounded_corner));
            txtRemaing.setTextColor(Color.BLUE);
            txtRemaing.setText(s.substring(0,5));
            txtRemaing.setWidth(LINEWIDTH);
            rowLine.addView(txtRemaing);

            ind++;
            if(ind==5)
                ind=0;
        }

        // Attaches the last row, which may be partial; with an empty time list only the initial
        // empty row is added.
        layoutRemaining.addView(rowLine);
        layoutRemaining.setVisibility(View.VISIBLE);

        return rowView;

    }

    //returns the number of the children in the group
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    //returns the object of the group
    @Override
    public Object getGroup(int groupPosition) {
        return itemLine.get(groupPosition);
    }

    //returns the number of groups
    @Override
    public int getGroupCount() {
        return itemLine.size();
    }

    //returns the ID of the group item
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        Log.i("@Expanded List View Creation","View Started");

        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.drawer_list_timetable, null, true);

        TextView item1 = (TextView) rowView.findViewById(R.id.tvLineTimeTable);

        // A fresh view is inflated on every call, and the group header shows only the stop name.
        item1.setText(itemLine.get(groupPosition).getStop_name());

        Log.i("@Expanded List View Creation","View Ended");

        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display-only and cannot be selected.
        return false;
    }

}
