package jalmelor.mybusservicesp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of a start (mvn test -Dtest=StartApp): the stand-in servers run, the device has
 * location granted and a fix in São Paulo, and MenuActivity starts as the launcher starts it. Its
 * texts are printed and its window is written to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        deviceInSaoPaulo();
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        until(() -> activity.findViewById(R.id.lstLinesFavourites) != null);
        until(() -> true);
        View window = activity.getWindow().getDecorView();
        System.out.println("On screen: " + texts(window));
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
