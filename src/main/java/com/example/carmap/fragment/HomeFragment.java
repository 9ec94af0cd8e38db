/*
 * Builds the home screen: it wires the account button, then fires two independent asynchronous
 * requests. One fills the static bought_product with the user's purchased codes. The other loads
 * the companies into a plain ListView, whose taps set CarFragment.company and open CarFragment.
 * Replies may come in either order. Every navigation replaces frameLayout and pushes a back stack
 * entry.
 */
package com.example.carmap.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.carmap.R;
import com.example.carmap.api.ApiClient;
import com.example.carmap.api.ApiService;
import com.example.carmap.model.Product;
import com.example.carmap.myclass.MyToast;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The first screen: the car companies, and the way to the account screen.
 */
public class HomeFragment extends Fragment {
    /**
     * Kept so that callbacks arriving after onCreateView has returned can still find the list.
     */
    private View mainView;

    /**
     * The codes the user has bought; never empty, since ProductAdapter reads index 0.
     */
    public static String[] bought_product = {""};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_home, container, false);
        mainView.findViewById(R.id.btn_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFragment(new AccountFragment());
            }
        });
        getBought();
        getCompanies();
        return mainView;
    }

    private void getBought() {
        // The phone is read from the auth preferences written at login; without a stored phone it
        // is null, and Retrofit then sends no phone parameter.
        String phone = getActivity().getSharedPreferences("auth", Context.MODE_PRIVATE).getString("phone", null);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getBought(phone).enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                // A null body, such as from an HTTP error status, goes to onFailure, which does
                // nothing here, so bought_product keeps its earlier value.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                List<String> codes = new ArrayList<>();
                for (Product product : response.body()) {
                    codes.add(product.getCode());
                }
                // An empty reply stores {""} rather than an empty array, keeping index 0 readable;
                // two bought products give their two codes in reply order.
                if (codes.isEmpty()) {
                    codes.add("");
                }
                bought_product = codes.toArray(new String[0]);
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
            }
        });
    }

    private void getCompanies() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getCompany().enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                // A reply may arrive after the user has left; with no activity, getContext() is
                // null, so the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                // Final so the click listener indexes the same list the names were built from: row
                // i maps to companies.get(i).
                final List<Product> companies = response.body();
                List<String> names = new ArrayList<>();
                for (Product company : companies) {
                    names.add(company.getName().replace("_", " "));
                }
                ListView list = mainView.findViewById(R.id.list);
                list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Passes the raw underscored name, not the displayed one, through the
                        // static field, set before CarFragment is created.
                        CarFragment.company = companies.get(position).getName();
                        setFragment(new CarFragment());
                    }
                });
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                new MyToast(getContext(), "عدم اتصال به سرور !").show();
            }
        });
    }

    private void setFragment(Fragment fragment) {
        // getActivity() is non-null here because this only runs from taps on a visible screen.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
