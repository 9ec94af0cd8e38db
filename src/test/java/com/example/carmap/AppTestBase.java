package com.example.carmap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.carmap.api.ApiClient;
import com.example.carmap.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * MainActivity against a local test server that answers each path with the JSON in replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Each test gets its own server, which stopServer shuts down.
     */
    protected final MockWebServer server = new MockWebServer();
    protected final Map<String, String> replies = new HashMap<>();
    /** Paths with their queries, as the app asked for them. */
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    protected MainActivity activity;
    /** While closed, the server holds its replies: a test can then set a view that a reply must change. */
    protected volatile CountDownLatch held = new CountDownLatch(0);

    @Before
    public void startServer() throws Exception {
        replies.put("/companies", "[{\"name\":\"ایران_خودرو\"}]");
        for (String list : new String[]{"/bought", "/cars", "/products", "/maps"}) {
            replies.put(list, "[]");
        }
        replies.put("/messages", "[{\"sms\":\"خوش آمدید\"}]");
        replies.put("/detail_product", "[{\"code\":\"1\",\"price\":\"1\"}]");
        replies.put("/sub", "{\"sub\":\"free\"}");
        replies.put("/agent", "{\"agent\":\"\",\"name\":\"\"}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The wait is bounded at 5 seconds, so a latch that is never counted down delays
                // replies but cannot stall the dispatcher. The default latch of 0 passes at once.
                // A held request is added to requests only once it is released.
                held.await(5, TimeUnit.SECONDS);
                // OkHttp's query() is null when the URL has no query, so such an entry ends in
                // "?null".
                requests.add(request.getRequestUrl().encodedPath() + "?" + request.getRequestUrl().query());
                String body = replies.get(request.getRequestUrl().encodedPath());
                // Any path without a reply gets 404, so replies.clear() makes every request of the
                // app fail.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        // Keeps MockWebServer's per-request info lines out of the test output.
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.start();
        // server.url() needs the bound port, so this must come after start(). The field is static,
        // so each test points the app at its own server.
        ApiClient.BASE_URL = server.url("/").toString();
        // This also needs the port, so unlike the other defaults it is set after the server
        // starts.
        replies.put("/car_pic", "[{\"url\":\"" + server.url("/car.png") + "\"}]");
        // Resets the static left by an earlier test. Its one empty code keeps index 0 readable
        // before the home reply arrives.
        HomeFragment.bought_product = new String[]{""};
    }

    /** Starts the app with the replies set so far. */
    protected void start() {
        // setup() runs create, start and resume, so the home screen's requests go out here.
        // Replies must be set before this call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Idles the main looper, where replies are handled, until done holds. */
    protected void waitFor(BooleanSupplier done) {
        // This allows up to 300 rounds of 10 ms, about 3 seconds, before the assert fails. The
        // sleep gives OkHttp's threads time to post their replies to the main looper.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Handles every reply, once the app has no request left open. */
    protected void settle() {
        // This first idle runs pending work so that queued requests are under way before the count
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher().runningCallsCount() == 0);
        // The last reply to finish may have posted its handling just as the count reached 0, so
        // the looper is idled once more.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen as the app does: its static fields set first, then a back-stack replace. */
    protected void open(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, fragment).addToBackStack(null).commit();
        // commit() is asynchronous. Idling runs it, so the screen's views exist on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment current() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Clicks the control and returns the screen that it opened, then goes back. */
    protected Fragment opens(View control) {
        control.performClick();
        Fragment opened = current();
        // Going back lets the next tap find the previous screen's views again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        return opened;
    }

    /** The row at position of the screen's RecyclerView, once the reply has filled it and it is laid out. */
    protected View row(int position) {
        RecyclerView list = activity.findViewById(R.id.rec_car);
        // The adapter is set only when the reply has been handled, so waiting for it waits for the
        // reply.
        waitFor(() -> list.getAdapter() != null);
        View root = activity.getWindow().getDecorView();
        // Robolectric does not lay views out on its own, and RecyclerView creates rows only during
        // layout. A position that does not fit in 1080x1920 still returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
