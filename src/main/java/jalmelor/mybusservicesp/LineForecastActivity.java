/*
 * Shows arrival forecasts for the lines that serve one stop, with pull-to-refresh. onCreate reads
 * the "stopId" extra first and then starts a RetrieveLineForecastTask; each swipe starts another
 * task. The task fetches the list through HttpConnect.getLineStop in doInBackground. On the UI
 * thread it then either loads the list into the ListView or shows a toast when the fetch failed.
 * After each load, setEmptyIfNecessary switches the empty-message view on or off.
 */
package jalmelor.mybusservicesp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jalmelor.mybusservicesp.service.HttpConnect;
import jalmelor.mybusservicesp.util.DrawerListForecastAdapter;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class LineForecastActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private AdView mAdView;
    DrawerListForecastAdapter adapter = null;
    ListView mDrawerList = null;
    EditText edt = null;
    /**
     * 0 is also what defineStopId stores when the "stopId" extra is missing.
     */
    long stopId = 0l;
    SwipeRefreshLayout swipeLayout;

    /**
     * Shows txtMsg only when the current adapter has no rows, and returns silently if either view
     * is missing from the layout. It calls lv.getAdapter(), so an adapter must already be set.
     */
    private void setEmptyIfNecessary() {
        View empty = findViewById(R.id.txtMsg);
        ListView lv = (ListView) this.findViewById(R.id.lstLines);
        if (lv == null)
            return;
        if (empty == null)
            return;
        lv.setEmptyView(empty);
        if (lv.getAdapter().getCount() == 0) {
            empty.setVisibility(View.VISIBLE);
        }
        else {
            empty.setVisibility(View.GONE);
        }
    }

    private void loadGrid(ArrayList<LineForecast> forecasts) {

        ListView lstView = (ListView) findViewById(R.id.lstLines);
        adapter = new DrawerListForecastAdapter(this, forecasts);
        lstView.setAdapter(adapter);
        // Errors from the empty-view check are swallowed so they cannot escape onPostExecute
        // before its progress.dismiss call runs.
        try {
            setEmptyIfNecessary();
        } catch(Exception e) {

        }

    }


    private void defineStopId() {

        Intent sender = getIntent();
        stopId = sender.getLongExtra("stopId", 0l);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the task starts, because doInBackground reads the stopId field.
        defineStopId();

        setContentView(R.layout.activity_forecast);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        new RetrieveLineForecastTask().execute();

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayoutHowTo);
        swipeLayout.setOnRefreshListener(this);
    }


    @Override
    public void onRefresh() {
        // Each refresh builds a new task, and each task shows its own progress dialog.
        new RetrieveLineForecastTask().execute();
        Handler handler = new Handler();
        // The refresh spinner is cleared after a fixed 2000 ms, whether or not the fetch has
        // finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);

            }
        }, 2000);
    }

    class RetrieveLineForecastTask extends AsyncTask<String, Void, ArrayList<LineForecast>> {

        /**
         * The dialog is shown when onCreate or onRefresh constructs the task, not when execute is
         * called.
         */
        final ProgressDialog progress = ProgressDialog.show(LineForecastActivity.this, "Aguarde... ", "Processando...", true);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w("PreExecution Search", "@Loading pre execution");

        }

        @Override
        protected ArrayList<LineForecast> doInBackground(String... urls) {
            Log.w("Search Lines", "@Loading forecast lines");

            try {
                HttpConnect httpConnect = new HttpConnect();
                View v = findViewById(R.id.main);
                Log.w("Search forecast Lines", "@Loading forecast line service");
                // Uses the stopId field set by defineStopId; execute is called without arguments.
                ArrayList<LineForecast> listForecast = httpConnect.getLineStop(stopId);
                Log.w("Search Lines", "@Lines retrieved");
                return listForecast;

            } catch (Exception e) {
                // Any failure becomes null, the same value onPostExecute treats as "no forecasts
                // found".
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<LineForecast> lines) {


            // Only null triggers the toast; an empty list goes to loadGrid, where
            // setEmptyIfNecessary shows txtMsg instead.
            if (lines == null) {
                progress.dismiss();
                Toast.makeText(LineForecastActivity.this.getBaseContext(),"Nenhuma previsão de linha encontrada",Toast.LENGTH_LONG).show();
            } else {
                loadGrid(lines);
                progress.dismiss();
            }

        }
    }

}
