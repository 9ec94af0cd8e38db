package com.example.carmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.example.carmap.fragment.CarFragment;
import com.example.carmap.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTestBase {

    @Test
    public void homeListsCompaniesSetsBoughtCodesAndOpensCars() {
        replies.put("/companies", "[{\"name\":\"ایران_خودرو\"},{\"name\":\"بهمن_موتور\"}]");
        replies.put("/bought", "[{\"code\":\"carmap\"},{\"code\":\"1002\"}]");
        RuntimeEnvironment.getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
                .putString("phone", "09120000001").commit();
        start();

        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && HomeFragment.bought_product.length == 2);
        assertEquals("بهمن موتور", list.getAdapter().getItem(1));
        assertArrayEquals(new String[]{"carmap", "1002"}, HomeFragment.bought_product);
        assertTrue(requests.contains("/bought?phone=09120000001"));

        list.performItemClick(null, 1, 1);
        assertTrue(current() instanceof CarFragment);
        assertEquals("بهمن_موتور", CarFragment.company);
    }
}
