package jalmelor.mybusservicesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeScreenTest extends AppTest {

    @Test
    public void startShowsTabsAndEmptyFavourites() {
        deviceInSaoPaulo();
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Favoritos", tabs.getTabAt(0).getText().toString());
        until(() -> ((ListView) activity.findViewById(R.id.lstLinesFavourites)).getAdapter() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtMsg).getVisibility());
        System.out.println(texts(activity.getWindow().getDecorView()));
    }
}
