package jalmelor.mybusservicesp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of a start (mvn test -Dtest=StartApp): the stand-in servers run, the device has
 * location granted and a fix in São Paulo, and MenuActivity starts as the launcher starts it. What
 * it shows is printed and written to target/home.png, then with the drawer open to
 * target/drawer.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        deviceInSaoPaulo();
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        until(() -> activity.findViewById(R.id.lstLinesFavourites) != null);
        settle();
        show(activity.getWindow().getDecorView(), "target/home.png");

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        settle();
        show(activity.getWindow().getDecorView(), "target/drawer.png");
    }

    private static void show(View window, String file) throws Exception {
        System.out.println("On screen: " + texts(window));
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
