package jalmelor.mybusservicesp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in servers of stubs/ once for the whole run, at the port that the build's
 * system properties point the app at, and helps tests wait for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.CountedAsyncTask.class)
public abstract class AppTest {

    /** Background tasks handed to an executor and not yet ended, whichever executor runs them. */
    static final AtomicInteger unfinishedTasks = new AtomicInteger();

    /** AsyncTask as the host runs it, counting each task from its start until it has posted its result. */
    @Implements(AsyncTask.class)
    public static class CountedAsyncTask<Params, Progress, Result> extends ShadowPausedAsyncTask<Params, Progress, Result> {
        @Implementation
        @Override
        protected AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
            return super.executeOnExecutor(command -> {
                unfinishedTasks.incrementAndGet();
                executor.execute(() -> {
                    try {
                        command.run();
                    } finally {
                        unfinishedTasks.decrementAndGet();
                    }
                });
            }, params);
        }
    }

    @BeforeClass
    public static void startServers() throws Exception {
        int port = Integer.parseInt(System.getProperty("stub.port"));
        if (listening(port)) {
            return;
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubServers.java",
                String.valueOf(port), System.getProperty("sptrans.token"))
                .redirectErrorStream(true).redirectOutput(new File("target/stub-servers.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 30000;
        while (!listening(port)) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                fail("stand-in servers did not start, see target/stub-servers.log");
            }
            Thread.sleep(100);
        }
    }

    /** Points the app at the stand-in servers again, after a test pointed it elsewhere. */
    @After
    public void restoreSettings() {
        System.setProperty("sptrans.token", "test-token");
        System.setProperty("sptrans.api", ClientsTest.STUBS + "/v2.1");
        System.setProperty("meubusao.api", ClientsTest.STUBS);
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            SystemClock.sleep(20);
        }
    }

    /** Waits until every background task has ended and the main looper has handled their results. */
    static void settle() {
        until(() -> unfinishedTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** A server at a free local port that answers every request with the body; stop it after use. */
    static HttpServer serving(String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    static LocationManager locationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    /** Grants location and gives the device a fix in São Paulo, near Praça Marechal Deodoro. */
    static void deviceInSaoPaulo() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = locationManager();
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.5330);
        location.setLongitude(-46.6570);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
