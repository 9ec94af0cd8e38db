/*
 * Checks the home screen's company list and bought codes, and that leaving screens before their
 * replies arrive does not break the app. The latch in AppTestBase holds the server's replies until
 * the screens and the activity are gone.
 */
package com.example.carmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.example.carmap.fragment.CarFragment;
import com.example.carmap.fragment.HomeFragment;
import com.example.carmap.fragment.MapFragment;
import com.example.carmap.fragment.NotifFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

public class HomeTest extends AppTestBase {

    @Test
    public void homeListsCompaniesSetsBoughtCodesAndOpensCars() {
        // The phone stored in the auth preferences must become the query of the bought request.
        // The codes land in the home screen's static array.
        replies.put("/companies", "[{\"name\":\"ایران_خودرو\"},{\"name\":\"بهمن_موتور\"}]");
        replies.put("/bought", "[{\"code\":\"carmap\"},{\"code\":\"1002\"}]");
        RuntimeEnvironment.getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
                .putString("phone", "09120000001").commit();
        start();

        ListView list = activity.findViewById(R.id.list);
        // Waits for both replies, which can arrive in either order.
        waitFor(() -> list.getAdapter() != null && HomeFragment.bought_product.length == 2);
        assertEquals("بهمن موتور", list.getAdapter().getItem(1));
        assertArrayEquals(new String[]{"carmap", "1002"}, HomeFragment.bought_product);
        assertTrue(requests.contains("/bought?phone=09120000001"));

        // The second company's name is stored with its underscore kept, for the car screen to
        // read.
        list.performItemClick(null, 1, 1);
        assertTrue(current() instanceof CarFragment);
        assertEquals("بهمن_موتور", CarFragment.company);
    }

    @Test
    public void leavingScreensBeforeTheirRepliesKeepsTheAppRunning() {
        replies.remove("/cars");
        // While this latch is closed, the dispatcher holds each reply for up to five seconds. Each
        // screen is popped, and the activity destroyed, while its request is still open.
        held = new CountDownLatch(1);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        MapFragment.code = "1001";
        CarFragment.company = "سایپا";
        for (Fragment screen : new Fragment[]{new MapFragment(), new NotifFragment(), new CarFragment()}) {
            open(screen);
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
        app.pause().stop().destroy();
        // Releases the held replies, and settle handles them. The test passes only if no reply
        // handler throws for a screen or activity that is gone.
        held.countDown();
        settle();
    }
}
