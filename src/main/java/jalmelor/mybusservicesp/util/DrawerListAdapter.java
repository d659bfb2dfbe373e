/*
 * Draws bus trip rows with a favourite toggle button backed by DatabaseHelper. getView fills each
 * row from the parallel lists, asks the database whether the row's info key is a favourite, and
 * sets the button's icon and tag to match. The click listener then reads that tag to flip the
 * state, inserting or deleting the favourite record and swapping the icon. Between clicks the
 * button tag is the only place the current favourite state is kept.
 */
package jalmelor.mybusservicesp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import jalmelor.mybusservicesp.R;
import jalmelor.mybusservicesp.Source;
import jalmelor.mybusservicesp.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * Each instance keeps its own row lists. info, itemName, tripId and itemTo are read with the same
 * index, so they must stay parallel.
 */
public class DrawerListAdapter extends ArrayAdapter<String>{

    private static final int settingsCount = 4;
    private Activity context;
    private ArrayList<String> itemLine,itemFrom,itemTo,imgid,info,tripId;
    private Source source;

    public DrawerListAdapter(Activity context, ArrayList<String> itemName, ArrayList<String> itemFrom, ArrayList<String> itemTo, ArrayList<String> info, ArrayList<String> tripId, ArrayList<String> imgid,Source source)  {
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

        // A new row is inflated on every call and convertView is not reused, so each call also
        // queries the database again.
        View rowView = inflater.inflate(R.layout.drawer_list_item, null, true);

        // The row is tagged with its info key, the same key used for the favourite lookup below.
        rowView.setTag(info.get(position));

        TextView tvLine = (TextView) rowView.findViewById(R.id.tvLine);
        TextView tvFrom = (TextView) rowView.findViewById(R.id.tvFrom);
        TextView tvTo = (TextView) rowView.findViewById(R.id.tvTo);
        TextView tvTripId = (TextView) rowView.findViewById(R.id.tvTrip);

        ImageButton ib = (ImageButton)rowView.findViewById(R.id.imgAction);

        Context context=getContext();

        ib.setTag(false);

        DatabaseHelper db;

        db = new DatabaseHelper(context);

        // Tag holds "<position>|<favourite>"
        if(db.isFavourite(info.get(position))==true) {
            ib.setTag(position+"|true");
            ib.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_black_24dp));
        }
        else {
            ib.setTag(position + "|false");
            ib.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        }

        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tag = ib.getTag().toString();

                // The index is parsed from the tag rather than taken from position; for example,
                // tag "3|true" yields 3.
                int index=Integer.parseInt(tag.substring(0,tag.indexOf("|")));

                Drawable imgResource;

                // Any tag containing "false" means the row is not a favourite yet. So "3|true"
                // takes the delete branch and becomes "3|false".
                boolean favourito= ib.getTag().toString().contains("false") ? false:true;

                if(!favourito) {
                    ib.setTag(index+"|true");
                    imgResource = context.getResources().getDrawable(R.drawable.ic_favorite_black_24dp);

                    DatabaseHelper db= new DatabaseHelper(context);
                    // Stores the info key together with the line, trip id and destination at the
                    // same index.
                    db.insertFavourite(info.get(index),itemLine.get(index),tripId.get(index),itemTo.get(index));

                }else {
                    ib.setTag(index+"|false");
                    imgResource = context.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp);

                    DatabaseHelper db= new DatabaseHelper(context);
                    // Removal is by the info key alone.
                    db.deleteFavourite(info.get(index));
                }

                ib.setImageDrawable(imgResource);

            }

        });

        tvLine.setText(itemLine.get(position));
        tvTo.setText(itemTo.get(position));
        tvTripId.setText(tripId.get(position));

        return rowView;

    }

    @Override
    public int getCount() {
        int diff=0;

        // Only itemLine is counted, so the other lists must be at least as long.
        if(itemLine!=null)
            diff = itemLine.size();

        return diff;
    }
}
