/*
 * Lists the cars of the company named in the static field company, as a two-column grid filled
 * from the server, with a loading dialog shown while the request runs. Both callbacks dismiss the
 * dialog, so it is cleared on success and on failure alike. When offline, the request is skipped
 * and NoNetFragment replaces the screen. company stays set after this screen, and
 * CarDetailFragment reads it to choose between company-specific screens.
 */
package com.example.carmap.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.carmap.R;
import com.example.carmap.adapter.CarAdapter;
import com.example.carmap.api.ApiClient;
import com.example.carmap.api.ApiService;
import com.example.carmap.model.Product;
import com.example.carmap.myclass.LoadingDialog;
import com.example.carmap.myclass.MyToast;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarFragment extends Fragment {
    private View mainView;

    /**
     * company must be non-null before the view is created. It is the request key and the title
     * source here, and CarDetailFragment reads it later.
     */
    public static String company;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isNetworkConnected()) {
            mainView = inflater.inflate(R.layout.fragment_car, container, false);
            setupViews();
            getCars();

        } else {
            mainView = inflater.inflate(R.layout.fragment_nonet, container, false);
            setFragment(new NoNetFragment());
        }
        return mainView;
    }

    /**
     * Navigation goes to the shared frameLayout container and is recorded on the back stack, so
     * back returns to this list.
     */
    private void setFragment(Fragment fragment) {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Network state is sampled only once, when the view is built.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    private void setupViews() {
        ImageButton ib_car_back = mainView.findViewById(R.id.ib_car_back);
        ib_car_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });
        TextView tv_car_title = mainView.findViewById(R.id.tv_car_title);
        // Underscores in the company key are shown as spaces in the title.
        tv_car_title.setText(company.replace("_", " "));
    }

    private void getCars() {
        // The dialog is captured by the callback below, which is what lets either outcome close
        // it.
        Dialog dialog = new LoadingDialog(getContext()).show();
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Product>> listCall = apiService.getCar(company);
        listCall.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                RecyclerView car_recycle = mainView.findViewById(R.id.rec_car);
                // response.body() is null when the HTTP status is not successful.
                if (response.body() == null) {
                    // A null body means a non-success status. It goes through onFailure, which
                    // dismisses the dialog and shows the error toast.
                    onFailure(call, null);
                    return;
                }
                // Unlike the car detail screen, an empty list is not treated as a failure here: it
                // simply produces an empty grid.
                CarAdapter carAdapter = new CarAdapter(getContext(), response.body());
                // Items fill two columns and scroll vertically. For example, five cars make three
                // rows, with one car in the last row.
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
                car_recycle.setLayoutManager(layoutManager);
                car_recycle.setAdapter(carAdapter);
                car_recycle.setHasFixedSize(true);
                // The dialog is dismissed only after the adapter is attached, so the spinner stays
                // up until the grid has its data.
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                // The dialog is dismissed before the toast so that the message is not hidden
                // behind the spinner.
                dialog.dismiss();
                new MyToast(getContext(), "عدم اتصال به سرور !").show();
            }
        });
    }

}
