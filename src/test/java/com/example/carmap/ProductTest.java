/*
 * Checks the product list and purchase screens. It covers which field key and title each menu row
 * sets, how a row shows its price and bought state, and where a tap leads. list() serves the
 * products and waits for the home screen's own bought reply. It then replaces the bought codes
 * before opening the list, so each test decides exactly what counts as bought. product() builds
 * one product object with a fixed company and an empty url.
 */
package com.example.carmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.carmap.fragment.CarDetailFragment;
import com.example.carmap.fragment.DetailProductFragment;
import com.example.carmap.fragment.EcuFragment;
import com.example.carmap.fragment.HomeFragment;
import com.example.carmap.fragment.MapFragment;
import com.example.carmap.fragment.MultiPlexFragment;
import com.example.carmap.fragment.NodFragment;
import com.example.carmap.fragment.ProductFragment;

import org.junit.Test;

import java.util.Locale;

public class ProductTest extends AppTestBase {
    /**
     * The array the home screen stores when the bought reply is an empty list: one empty code
     * rather than an empty array.
     */
    private static final String[] NOTHING = {""};

    /**
     * The name is "n" followed by the code, so the rows can be told apart by name.
     */
    private static String product(String code, String field, String price, String payment) {
        return "{\"code\":\"" + code + "\",\"name\":\"n" + code + "\",\"company\":\"سایپا\",\"field\":\"" + field
                + "\",\"price\":\"" + price + "\",\"payment\":\"" + payment + "\",\"url\":\"\"}";
    }

    /** The product list of car پراید in field "sim" with these products, once the user has bought these codes. */
    private void list(String[] bought, String... products) {
        replies.put("/products", "[" + String.join(",", products) + "]");
        // Cleared so the wait below can tell when the home screen's reply has set it.
        HomeFragment.bought_product = null;
        start();
        // The home screen's own reply first: nothing bought still leaves index 0 to read.
        waitFor(() -> HomeFragment.bought_product != null);
        assertArrayEquals(NOTHING, HomeFragment.bought_product);
        // Set only after the home reply has been handled, so that reply cannot overwrite the
        // test's codes.
        HomeFragment.bought_product = bought;
        CarDetailFragment.car = "پراید";
        ProductFragment.field = "sim";
        ProductFragment.title = "نقشه های سیم کشی ";
        open(new ProductFragment());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The resource id the row's image was created from, which tells the bought picture from the
     * locked one.
     */
    private static int picture(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.fresco_rec_product)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks a row's main area, returns the screen it opened, then goes back to the list.
     */
    private Fragment tap(int position) {
        return opens(row(position).findViewById(R.id.rl_main));
    }

    @Test
    public void menusOpenTheProductsOfTheirKind() {
        start();
        CarDetailFragment.car = "206";
        // For each menu, the row clicked and the field key it must set. The title set is the
        // clicked row's own text.
        Fragment[] menus = {new EcuFragment(), new NodFragment(), new MultiPlexFragment()};
        String[] keys = {"bosch", "nod_cec", "cec"};
        int[] positions = {5, 3, 3};
        for (int i = 0; i < menus.length; i++) {
            open(menus[i]);
            ListView list = activity.findViewById(R.id.list);
            list.performItemClick(null, positions[i], 0);
            assertTrue(current() instanceof ProductFragment);
            assertEquals(keys[i], ProductFragment.field);
            assertEquals(list.getAdapter().getItem(positions[i]), ProductFragment.title);
        }
    }

    @Test
    public void productListShowsTheProductsOfTheCarAndField() {
        // A price of 20000 must show with a thousands separator and a currency word. Tapping the
        // second, free product opens its maps with its code.
        list(NOTHING, product("2001", "sim", "20000", "off"), product("2002", "sim", "0", "off"));
        assertEquals("نقشه های سیم کشی ", ((TextView) activity.findViewById(R.id.tv_car_title)).getText().toString());
        View row = row(0);
        // The car and field fields become the query of the products request.
        assertTrue(requests.contains("/products?car=پراید&field=sim"));
        assertEquals("n2001", text(row, R.id.tv_recProduct_name));
        assertEquals("کد محصول : 2001", text(row, R.id.tv_recProduct_code));
        assertEquals("20,000 تومان ", text(row, R.id.tv_recProduct_price));
        assertTrue(tap(1) instanceof MapFragment);
        assertEquals("2002", MapFragment.code);
    }

    @Test
    public void pricesUnderTenAreRedLabelsOthersGreyAmounts() {
        // Prices are checked under a Persian default locale. The default is put back to US at the
        // end so that later tests format as before.
        Locale.setDefault(new Locale("fa", "IR"));
        list(NOTHING, product("1", "sim", "0", "off"), product("2", "sim", "3", "off"), product("3", "sim", "6", "off"),
                product("4", "sim", "125000", "off"), product("5", "sim", "30000", "on"));
        // Prices 0, 3 and 6 show as labels in red. A larger price with payment off shows as a grey
        // amount, and payment on shows a grey prompt label instead of the amount.
        String[] prices = {"رایگان", "نمایشگاه استانبول", "نمایشگاه قزوین", "125,000 تومان ", "جهت خرید کلیک کنید"};
        for (int i = 0; i < prices.length; i++) {
            TextView price = row(i).findViewById(R.id.tv_recProduct_price);
            assertEquals(prices[i], price.getText().toString());
            int color = ContextCompat.getColor(activity, i < 3 ? R.color.colorRed : R.color.colorGray);
            assertEquals(color, price.getCurrentTextColor());
        }
        Locale.setDefault(Locale.US);
    }

    @Test
    public void boughtByCodeOrCompanyAndFieldOthersLocked() {
        // Product 1 is bought by its code, and product 2 by an entry of the company name followed
        // by its field. Product 3 matches neither entry, so it stays locked.
        list(new String[]{"1", "سایپاfuse"}, product("1", "sim", "20000", "off"), product("2", "fuse", "20000", "off"),
                product("3", "abs", "20000", "off"));
        for (int i = 0; i < 2; i++) {
            assertEquals(R.drawable.bought, picture(row(i)));
            assertEquals(View.VISIBLE, row(i).findViewById(R.id.ll_bought).getVisibility());
        }
        assertEquals(R.drawable.not_buy, picture(row(2)));
        assertEquals(View.GONE, row(2).findViewById(R.id.ll_bought).getVisibility());
    }

    @Test
    public void globalUnlockCoversAllButBicodRimpAndDamp() {
        // The global unlock code covers the sim product but none of the bicod, rimp or damp
        // products.
        list(new String[]{"carmap"}, product("1", "sim", "20000", "off"), product("2", "bicod", "20000", "off"),
                product("3", "rimp", "20000", "off"), product("4", "damp", "20000", "off"));
        assertEquals(R.drawable.bought, picture(row(0)));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ll_bought).getVisibility());
        for (int i = 1; i < 4; i++) {
            assertEquals(R.drawable.not_buy, picture(row(i)));
            assertEquals(View.GONE, row(i).findViewById(R.id.ll_bought).getVisibility());
        }
    }

    @Test
    public void tapOpensMapsWhenFreeBoughtOrUnlockedElsePurchaseDetails() {
        // Product 1 has a price under ten and product 2 is bought by code. Products 3 and 4 have
        // payment on and are not bought.
        list(new String[]{"2"}, product("1", "sim", "5", "off"), product("2", "sim", "20000", "off"),
                product("3", "sim", "20000", "on"), product("4", "rimp", "20000", "on"));
        assertTrue(tap(0) instanceof MapFragment);
        assertTrue(tap(1) instanceof MapFragment);
        assertEquals("2", MapFragment.code);
        assertTrue(tap(2) instanceof DetailProductFragment);
        assertEquals("3", DetailProductFragment.code);

        // The list is not reopened; the new codes take effect on the next taps. The global unlock
        // opens product 3's maps, but not those of the rimp product 4.
        HomeFragment.bought_product = new String[]{"carmap"};
        assertTrue(tap(2) instanceof MapFragment);
        assertTrue(tap(3) instanceof DetailProductFragment);
        assertEquals("4", DetailProductFragment.code);
    }

    @Test
    public void purchaseDetailsShowTheProductAndTheFieldPicture() {
        // The detail price must be formatted like a list price. The field and title set below
        // choose this screen's picture and heading.
        replies.put("/detail_product", "[{\"code\":\"2001\",\"name\":\"سیم کشی پراید\",\"price\":\"25000\","
                + "\"description\":\"همه نقشه ها\"}]");
        start();
        ProductFragment.field = "fuse";
        ProductFragment.title = "جعبه فیوزها";
        DetailProductFragment.code = "2001";
        open(new DetailProductFragment());
        TextView price = activity.findViewById(R.id.tv_price);
        // The price text stays empty until the reply has been handled.
        waitFor(() -> price.getText().length() > 0);
        assertTrue(requests.contains("/detail_product?code=2001"));
        assertEquals("25,000 تومان ", price.getText().toString());
        assertEquals("کد محصول : 2001", ((TextView) activity.findViewById(R.id.tv_code)).getText().toString());
        assertEquals("نام فایل : سیم کشی پراید", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("توضیحات : همه نقشه ها", ((TextView) activity.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("جعبه فیوزها", ((TextView) activity.findViewById(R.id.tv_car_title)).getText().toString());
        ImageView img = activity.findViewById(R.id.img);
        assertEquals(R.drawable.fuse, shadowOf(img.getDrawable()).getCreatedFromResId());
    }
}
