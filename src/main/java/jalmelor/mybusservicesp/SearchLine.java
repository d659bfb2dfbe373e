/*
 * Turns two typed addresses into coordinates and opens LinesHowTo with them. The button first
 * checks that both fields hold text, then runs GeocodeTask on the thread pool. The task resolves
 * each address to its first geocoder match and returns four numbers. onPostExecute, back on the UI
 * thread, then shows addressNotFound or starts LinesHowTo with latOrig, lonOrig, latDest, lonDest
 * and the forwarded Source extra.
 */
package jalmelor.mybusservicesp;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;
import java.util.Locale;

/**
 * Asks for an origin and a destination address, geocodes both and opens LinesHowTo with their
 * coordinates. The "Source" extra is passed on as received.
 */
public class SearchLine extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String origin = ((EditText) findViewById(R.id.edtOrigin)).getText().toString().trim();
                String destination = ((EditText) findViewById(R.id.edtDestination)).getText().toString().trim();
                // Trimming first means a field that holds only spaces counts as empty and never
                // reaches the geocoder.
                if (origin.isEmpty() || destination.isEmpty()) {
                    Toast.makeText(getBaseContext(), getString(R.string.addressMissing), Toast.LENGTH_LONG).show();
                } else {
                    // The order matters: GeocodeTask reads addresses[0] as the origin and
                    // addresses[1] as the destination.
                    ServiceExecutor.execute(new GeocodeTask(), origin, destination);
                }
            }
        });
    }

    /**
     * Returns latOrig, lonOrig, latDest, lonDest, or null when either address has no match or the
     * geocoder fails.
     */
    class GeocodeTask extends AsyncTask<String, Void, double[]> {

        protected double[] doInBackground(String... addresses) {
            try {
                Geocoder geocoder = new Geocoder(SearchLine.this, Locale.getDefault());
                // At most one match is asked for and only that first one is used; a null or empty
                // list for either address ends the task with null.
                List<Address> origin = geocoder.getFromLocationName(addresses[0], 1);
                List<Address> destination = geocoder.getFromLocationName(addresses[1], 1);
                if (origin == null || origin.isEmpty() || destination == null || destination.isEmpty()) {
                    return null;
                }
                // The index order here must match the indices that onPostExecute reads back into
                // the four coordinate extras.
                return new double[]{origin.get(0).getLatitude(), origin.get(0).getLongitude(),
                        destination.get(0).getLatitude(), destination.get(0).getLongitude()};
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(double[] coordinates) {
            if (coordinates == null) {
                // A missing match and a geocoder exception both end here with the same toast.
                Toast.makeText(getBaseContext(), getString(R.string.addressNotFound), Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(SearchLine.this, LinesHowTo.class);
            intent.putExtra("latOrig", coordinates[0]);
            intent.putExtra("lonOrig", coordinates[1]);
            intent.putExtra("latDest", coordinates[2]);
            intent.putExtra("lonDest", coordinates[3]);
            // The extra is passed on as received, so it stays null when the caller set no Source.
            intent.putExtra("Source", getIntent().getStringExtra("Source"));
            startActivity(intent);
        }
    }
}
