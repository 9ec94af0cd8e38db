/*
 * Shows the detail screen for the car named in the static field car: a header picture fetched from
 * the server and a set of category cards. Each card writes shared static state before navigating,
 * either ProductFragment.field and ProductFragment.title or this class's data field. It then
 * replaces the activity's frameLayout container with the next fragment and adds the step to the
 * back stack. The next fragment reads those statics once it is created, so they must be assigned
 * before setFragment runs. With no active network, the server is never called; the no-network
 * layout is inflated and NoNetFragment is swapped in instead.
 */
package com.example.carmap.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.carmap.R;
import com.example.carmap.api.ApiClient;
import com.example.carmap.api.ApiService;
import com.example.carmap.model.Product;
import com.example.carmap.myclass.MyToast;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarDetailFragment extends Fragment {
    private View mainView;
    /**
     * car must hold a non-null name before the view is created, because setupViews calls
     * car.replace and car.equals on it. data is set to "ecu" only by the ecu card and to "nod"
     * only by the nod card (Iran Khodro branch), just before the matching fragment opens.
     */
    public static String car, data;// data: "ecu" or "nod"

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Connectivity is checked once, when the view is created, so a screen built online stays
        // as it is if the network drops later.
        if (isNetworkConnected()) {
            mainView = inflater.inflate(R.layout.fragment_car_detail, container, false);
            setupViews();
            // The request is asynchronous, and its callback looks up fresco_car through mainView.
            // mainView has already been assigned at this point.
            getCarPic();
        } else {
            mainView = inflater.inflate(R.layout.fragment_nonet, container, false);
            setFragment(new NoNetFragment());
        }
        return mainView;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means there is no default network, and it counts as offline in the
        // same way as a network that is present but not connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    private void getCarPic() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The header picture is requested by car name alone, using the same static car that sets
        // the title.
        Call<List<Product>> listCall = apiService.getCarPic(car);
        listCall.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                SimpleDraweeView imageView = mainView.findViewById(R.id.fresco_car);
                // An error status (no body) or an empty list is a failed request.
                if (response.body() == null || response.body().isEmpty()) {
                    // Passing the call to onFailure reuses the same error toast. The null
                    // Throwable is never read there.
                    onFailure(call, null);
                    return;
                }
                // Only the first product's URL is used. For example, a response with three
                // products shows the first one's picture.
                Uri uri = Uri.parse(response.body().get(0).getUrl());
                imageView.setImageURI(uri);
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                // Only the toast is shown, and the image view is left with whatever it already
                // displayed.
                new MyToast(getContext(), "عدم اتصال به سرور !").show();
            }
        });
    }

    private void setFragment(Fragment fragment) {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // Replacing the content of frameLayout and then calling addToBackStack(null) lets the back
        // button or popBackStack reverse this transaction and bring back the current screen.
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    private void setupViews() {
        ImageButton ib_car_back = mainView.findViewById(R.id.ib_car_back);
        ib_car_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the parent manager's back stack undoes the most recent replace, which
                // returns to the screen that opened this one.
                getParentFragmentManager().popBackStack();
            }
        });
        TextView tv_car_title = mainView.findViewById(R.id.tv_car_title);
        // Underscores in the stored name are shown as spaces, so "وانت_نیسان" displays as "وانت
        // نیسان".
        tv_car_title.setText(" نام خودرو : " + car.replace("_", " "));

        CardView btn_detailCar_multiPlex = mainView.findViewById(R.id.btn_detailCar_multiPlex);
        CardView btn_sim = mainView.findViewById(R.id.btn_sim);
        CardView btn_ecu = mainView.findViewById(R.id.btn_ecu);
        CardView btn_nod = mainView.findViewById(R.id.btn_nod);
        CardView btn_fuse = mainView.findViewById(R.id.btn_fuse);
        CardView btn_info = mainView.findViewById(R.id.btn_info);
        CardView btn_amper = mainView.findViewById(R.id.btn_amper);
        CardView btn_abs = mainView.findViewById(R.id.btn_abs);
        // The multiplex card is hidden for these two cars, and the check near the end of
        // setupViews hides it for four more. Both checks compare against exact strings, so a name
        // with any other spelling keeps the card.
        if (car.equals("وانت_نیسان") | car.equals("شوکا")) {
            btn_detailCar_multiPlex.setVisibility(View.GONE);
        }
        btn_amper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // field tells ProductFragment which group of products to load, and
                // DetailProductFragment later uses it to choose its header image. title becomes
                // the header text on those screens.
                ProductFragment.field = "amper";
                ProductFragment.title = "نقشه داخلی جلو آمپر";
                setFragment(new ProductFragment());
            }
        });
        btn_abs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductFragment.field = "abs";
                ProductFragment.title = "نقشه داخلی ABS";
                setFragment(new ProductFragment());
            }
        });
        btn_detailCar_multiPlex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CarFragment.company must already be set, because equals is called on it. Iran
                // Khodro cars open the dedicated MultiPlexFragment, and every other company falls
                // back to the generic list with field "multy".
                if (CarFragment.company.equals("ایران_خودرو")) {
                    setFragment(new MultiPlexFragment());
                } else {
                    ProductFragment.field = "multy";
                    ProductFragment.title = "مولتی پلکس";
                    setFragment(new ProductFragment());
                }
            }
        });
        btn_sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductFragment.field = "sim";
                ProductFragment.title = "نقشه های سیم کشی ";
                setFragment(new ProductFragment());
            }
        });

        btn_ecu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only data changes here; ProductFragment.field and title keep whatever values an
                // earlier card left in them.
                data = "ecu";
                setFragment(new EcuFragment());
            }
        });
        btn_nod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the same company split as the multiplex card: Iran Khodro goes to
                // NodFragment with data set to "nod", and other companies go to the generic list
                // with field "nod".
                if (CarFragment.company.equals("ایران_خودرو")) {
                    data = "nod";
                    setFragment(new NodFragment());

                } else {
                    ProductFragment.field = "nod";
                    ProductFragment.title = "نقشه داخلی نودها";
                    setFragment(new ProductFragment());
                }

            }
        });
        btn_fuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductFragment.field = "fuse";
                ProductFragment.title = "جعبه فیوزها";
                setFragment(new ProductFragment());
            }
        });
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductFragment.field = "info";
                ProductFragment.title = "اطلاعات فنی";

                setFragment(new ProductFragment());
            }
        });
        // This check runs after the listeners are attached but still inside onCreateView, so the
        // card is gone before the screen is drawn.
        if (car.equals("وانت_باردو") | car.equals("405") | car.equals("روآ") | car.equals("آریسان")) {
            btn_detailCar_multiPlex.setVisibility(View.GONE);
        }
    }
}
