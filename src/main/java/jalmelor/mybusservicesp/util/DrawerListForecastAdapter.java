/*
 * Adapter for forecast rows, one per LineForecast. Each row shows the line name and, in
 * layoutForecast2, one red fixed-width box for each space-separated token of the forecast text.
 * getView and getCount read a static list shared by all instances and set by the latest
 * constructor call.
 */
package jalmelor.mybusservicesp.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalmelor.mybusservicesp.LineForecast;
import jalmelor.mybusservicesp.R;

import java.util.ArrayList;

public class DrawerListForecastAdapter extends ArrayAdapter<LineForecast>{

    private static final int settingsCount = 4;
    private Activity context;
    private static ArrayList<LineForecast> lineForecast;

    public DrawerListForecastAdapter(Activity context, ArrayList<LineForecast> lineForecast)  {
        super(context, R.layout.drawer_list_forecast, DrawerListForecastAdapter.lineForecast);
        this.context = context;
        this.lineForecast=lineForecast;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        View rowView = inflater.inflate(R.layout.drawer_list_forecast, null, true);

        // Tags the row with the line code, so the row can be identified from the view alone.
        rowView.setTag(lineForecast.get(position).getLineCode());

        LinearLayout layoutRemaining = (LinearLayout) rowView.findViewById(R.id.layoutForecast2);

        TextView line = (TextView) rowView.findViewById(R.id.tvLine);

        line.setText(lineForecast.get(position).getLineName());

        // Splits on single spaces: "a b c" gives three boxes, and two adjacent spaces give an
        // empty box between them.
        String[] timeRemaining=lineForecast.get(position).getLineForecast().split(" ");

        final float DENSITY=getContext().getResources().getDisplayMetrics().density;
        // Converts 50 dp to pixels with rounding; density 3.0 gives 150 pixels.
        final int LINEWIDTH=(int)(50 * DENSITY + 0.5f);

        for (int i = 0; i < timeRemaining.length; i++) {

            TextView txtRemaing = new TextView(getContext());
            txtRemaing.setText(timeRemaining[i]);
            txtRemaing.setBackground(getContext().getDrawable(R.drawable.rounded_corner));
            txtRemaing.setTextColor(Color.RED);
            txtRemaing.setText(timeRemaining[i]);
            txtRemaing.setWidth(LINEWIDTH);

            layoutRemaining.addView(txtRemaing);

        }

        return rowView;

    }

    @Override
    public int getCount() {
        int diff=0;

        // Returns 0 while the static list is null.
        if(lineForecast!=null)
            diff = lineForecast.size();

        return diff;
    }
}
