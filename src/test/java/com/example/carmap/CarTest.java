/*
 * Drives the car screens against the local server: the car grid of a company, the detail tiles,
 * the multiplex tile's visibility, the no-network screen and the error toast. Which screen a
 * detail tile opens depends on the company. Before opening a screen, each test sets the static
 * fields that screen reads. The screens take their input from those fields, not from arguments or
 * bundles.
 */
package com.example.carmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.carmap.fragment.AccountFragment;
import com.example.carmap.fragment.CarDetailFragment;
import com.example.carmap.fragment.CarFragment;
import com.example.carmap.fragment.DetailProductFragment;
import com.example.carmap.fragment.HomeFragment;
import com.example.carmap.fragment.MapFragment;
import com.example.carmap.fragment.MultiPlexFragment;
import com.example.carmap.fragment.NoNetFragment;
import com.example.carmap.fragment.NodFragment;
import com.example.carmap.fragment.NotifFragment;
import com.example.carmap.fragment.ProductFragment;
import com.example.carmap.fragment.ShowPicFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CarTest extends AppTestBase {

    @Test
    public void carGridShowsNamesAndOpensTheTappedCar() {
        // Two cars are served. row(1) waits for the grid's adapter, lays out the window and
        // returns the second card, whose name is expected with its underscore shown as a space.
        replies.put("/cars", "[{\"name\":\"206\"},{\"name\":\"وانت_نیسان\"}]");
        start();
        CarFragment.company = "زامیاد";
        open(new CarFragment());

        View card = row(1);
        // The company field set before opening becomes the query of the cars request.
        assertTrue(requests.contains("/cars?company=زامیاد"));
        assertEquals("وانت نیسان", ((TextView) card.findViewById(R.id.tv_car)).getText().toString());
        card.performClick();
        assertTrue(current() instanceof CarDetailFragment);
        // The click stores the car name with its underscore kept, as the server sent it.
        assertEquals("وانت_نیسان", CarDetailFragment.car);
    }

    /**
     * Sets both static fields the detail screen reads before the screen is opened.
     */
    private void detail(String company, String car) {
        CarFragment.company = company;
        CarDetailFragment.car = car;
        open(new CarDetailFragment());
    }

    /**
     * Clicks a tile and returns the screen it opened. The back-stack pop means the next tap starts
     * from the detail screen again.
     */
    private Fragment tap(int tile) {
        return opens(activity.findViewById(tile));
    }

    @Test
    public void detailTilesRouteByCompany() {
        start();
        // For this company the multiplex and nod tiles open their own menu screens. For the
        // company below, each tile opens the product list with the field key that the tile names.
        detail("ایران_خودرو", "206");
        assertTrue(tap(R.id.btn_detailCar_multiPlex) instanceof MultiPlexFragment);
        assertTrue(tap(R.id.btn_nod) instanceof NodFragment);

        detail("سایپا", "پراید");
        assertTrue(tap(R.id.btn_nod) instanceof ProductFragment);
        assertEquals("nod", ProductFragment.field);
        assertTrue(tap(R.id.btn_detailCar_multiPlex) instanceof ProductFragment);
        assertEquals("multy", ProductFragment.field);
        assertTrue(tap(R.id.btn_abs) instanceof ProductFragment);
        assertEquals("abs", ProductFragment.field);
    }

    @Test
    public void multiplexTileIsHiddenForTheListedCars() {
        start();
        // For this company each listed car hides the multiplex tile, while another car keeps it
        // visible.
        for (String car : new String[]{"شوکا", "405", "وانت_باردو"}) {
            detail("سایپا", car);
            assertEquals(View.GONE, activity.findViewById(R.id.btn_detailCar_multiPlex).getVisibility());
        }
        detail("سایپا", "پراید");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_detailCar_multiPlex).getVisibility());
    }

    @Test
    public void noNetworkShowsTheNoNetScreen() {
        start();
        // With no active network, each of these screens is replaced by the no-network screen at
        // once, so no reply is needed.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CarFragment.company = "سایپا";
        CarDetailFragment.car = "پراید";
        for (Fragment screen : new Fragment[]{new CarFragment(), new CarDetailFragment(), new DetailProductFragment(), new AccountFragment()}) {
            open(screen);
            assertTrue(current() instanceof NoNetFragment);
        }
    }

    @Test
    public void errorRepliesOnEveryScreenAndFailedRequestsShowTheToast() throws Exception {
        // With no replies, every path gets a 404, and each screen must answer with the same toast.
        // The toasts are reset before each screen so an earlier screen's toast cannot satisfy the
        // wait.
        replies.clear();
        start();
        CarFragment.company = "سایپا";
        CarDetailFragment.car = "پراید";
        ProductFragment.field = "fuse";
        MapFragment.code = "1001";
        DetailProductFragment.code = "1001";
        ShowPicFragment.id = "7";
        for (Fragment screen : new Fragment[]{new HomeFragment(), new CarFragment(), new CarDetailFragment(),
                new ProductFragment(), new MapFragment(), new DetailProductFragment(), new ShowPicFragment(), new NotifFragment()}) {
            ShadowToast.reset();
            open(screen);
            waitFor(() -> "عدم اتصال به سرور !".equals(ShadowToast.getTextOfLatestToast()));
        }
        ShadowToast.reset();
        // With the server down, the next request fails to connect instead of getting an error
        // reply, and must still show the same toast.
        server.shutdown();
        open(new CarFragment());
        waitFor(() -> "عدم اتصال به سرور !".equals(ShadowToast.getTextOfLatestToast()));
    }
}
