/*
 * Lists the products for the pair CarDetailFragment.car and field. It reuses fragment_car, titles
 * it with the static title, shows a loading dialog the user cannot cancel, and sends both values
 * as query parameters. The reply fills a RecyclerView through a ProductAdapter given the activity.
 * Success and failure both dismiss the dialog; a failure or null body also shows a toast.
 */
package com.example.carmap.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.carmap.R;
import com.example.carmap.adapter.ProductAdapter;
import com.example.carmap.api.ApiClient;
import com.example.carmap.api.ApiService;
import com.example.carmap.model.Product;
import com.example.carmap.myclass.LoadingDialog;
import com.example.carmap.myclass.MyToast;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The products of CarDetailFragment.car in one field. field and title must be set before this
 * fragment is created.
 */
public class ProductFragment extends Fragment {
    private View mainView;

    /**
     * Static and shared by all instances; MenuFragment writes both just before creating this
     * fragment, and they keep their values, so a recreated view requests the same list.
     */
    public static String field, title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_car, container, false);
        mainView.findViewById(R.id.ib_car_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });
        TextView tv_car_title = mainView.findViewById(R.id.tv_car_title);
        tv_car_title.setText(title);
        getProducts();
        return mainView;
    }

    private void getProducts() {
        Dialog dialog = new LoadingDialog(getContext()).show();
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Both statics are read when the view is created; a later change to either does not affect
        // a request already sent.
        apiService.getProduct(CarDetailFragment.car, field).enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                // A null body, as with an HTTP error status, goes to onFailure, so the dialog
                // still closes.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                RecyclerView recyclerView = mainView.findViewById(R.id.rec_car);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(new ProductAdapter(getActivity(), response.body()));
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                dialog.dismiss();
                new MyToast(getContext(), "عدم اتصال به سرور !").show();
            }
        });
    }
}
