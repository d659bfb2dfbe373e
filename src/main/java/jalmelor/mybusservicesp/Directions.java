/*
 * Shows a route's timetable for one direction and one weekday. onCreate fills the weekday spinner,
 * selects today and starts RetrieveDirectionsTask on the thread pool. The directions it returns
 * become the direction spinner's adapter. From then on a selection in either spinner starts
 * RetrieveTimeTableTask with the chosen weekday, the chosen direction and routeId. Its result,
 * stops grouped with their arrival times, becomes the expandable list's adapter. Both tasks return
 * null on any exception, and the UI thread turns that null into the noservice toast.
 */
package jalmelor.mybusservicesp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jalmelor.mybusservicesp.model.StopWithTimes;
import jalmelor.mybusservicesp.model.Trip;
import jalmelor.mybusservicesp.service.GtfsHelper;
import jalmelor.mybusservicesp.util.DrawerListAdapterCalendar;
import jalmelor.mybusservicesp.util.DrawerListAdapterDirection;
import jalmelor.mybusservicesp.util.DrawerListAdapterTimeTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Timetable of a route (extra "routeid"): pick a direction and a weekday, and each stop lists the
 * times at which the route's trips reach it.
 */
public class Directions extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    String routeId = "";
    Spinner spnDirection;
    Spinner spnWeekday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directions);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra("Linha"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getStringExtra gives null when the extra is absent, and that null is passed on to both
        // tasks unchanged.
        routeId = getIntent().getStringExtra("routeid");

        spnDirection = (Spinner) findViewById(R.id.spnDirection);
        spnWeekday = (Spinner) findViewById(R.id.spnWeekday);
        spnWeekday.setAdapter(new DrawerListAdapterCalendar(this, getResources().getStringArray(R.array.weekdays), Source.ITINERARY));
        // The weekdays start on Sunday, as Calendar counts them.
        spnWeekday.setSelection(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        // One listener serves both spinners, so a weekday selection can arrive before any
        // direction exists; onItemSelected guards against that case.
        spnWeekday.setOnItemSelectedListener(this);
        spnDirection.setOnItemSelectedListener(this);

        ServiceExecutor.execute(new RetrieveDirectionsTask(), routeId);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Nothing to ask for until the directions have arrived.
        if (spnDirection.getSelectedItem() == null) {
            return;
        }
        // The order weekday, direction, route id is the order in which RetrieveTimeTableTask reads
        // params[0], params[1] and params[2]. The casts need both spinner adapters to hand out
        // String items.
        ServiceExecutor.execute(new RetrieveTimeTableTask(), (String) spnWeekday.getSelectedItem(),
                (String) spnDirection.getSelectedItem(), routeId);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    class RetrieveDirectionsTask extends AsyncTask<String, Void, ArrayList<String>> {

        protected ArrayList<String> doInBackground(String... params) {
            try {
                // params[0] is the route id; any exception here becomes a null result.
                return new GtfsHelper().getDirections(params[0]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> directions) {
            if (directions == null) {
                Toast.makeText(getBaseContext(), getString(R.string.noservice), Toast.LENGTH_LONG).show();
                return;
            }
            // Directions.this is needed because a plain this here is the task, not the activity.
            spnDirection.setAdapter(new DrawerListAdapterDirection(Directions.this, directions, Source.ITINERARY));
        }
    }

    /**
     * params: weekday, direction, route id. The stops come in the order of the first trip that
     * serves them, each with the arrival times of every trip.
     */
    class RetrieveTimeTableTask extends AsyncTask<String, Void, ArrayList<StopWithTimes>> {

        protected ArrayList<StopWithTimes> doInBackground(String... params) {
            try {
                ArrayList<Trip> trips = new GtfsHelper().getTrips(params[0], params[1], params[2]);
                // LinkedHashMap finds a stop by id and also keeps the stops in the order their
                // first trip row appears.
                LinkedHashMap<String, StopWithTimes> stops = new LinkedHashMap<>();
                for (Trip trip : trips) {
                    StopWithTimes stop = stops.get(trip.getStopId());
                    if (stop == null) {
                        stop = new StopWithTimes();
                        stop.setStop_id(trip.getStopId());
                        stop.setStop_name(trip.getStopName());
                        stop.setTimeTable(new ArrayList<String>());
                        stops.put(trip.getStopId(), stop);
                    }
                    // Times keep the order of the rows and are not sorted. Rows (1001, 06:00),
                    // (1002, 06:05), (1001, 06:20) give stop 1001 with 06:00 and 06:20, then stop
                    // 1002 with 06:05.
                    stop.getTimeTable().add(trip.getArrivalTime());
                }
                // Copies the stops, in insertion order, into the list type the adapter takes.
                return new ArrayList<>(stops.values());
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<StopWithTimes> timeTable) {
            if (timeTable == null) {
                Toast.makeText(getBaseContext(), getString(R.string.noservice), Toast.LENGTH_LONG).show();
                return;
            }
            ExpandableListView list = (ExpandableListView) findViewById(R.id.lstTimeTable);
            // Each finished request replaces the adapter, so the list shows whichever request
            // finished last.
            list.setAdapter(new DrawerListAdapterTimeTable(Directions.this, timeTable, Source.ITINERARY));
        }
    }
}
