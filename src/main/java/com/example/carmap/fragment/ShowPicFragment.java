/*
 * Shows one picture by id. It requests the pic entries for the static id and loads the first
 * entry's url into a Fresco SimpleDraweeView, which fetches the image itself. A failure, or a null
 * or empty reply, shows a toast; entries after the first are ignored.
 */
package com.example.carmap.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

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

/**
 * One map picture. id must be set before this fragment is created.
 */
public class ShowPicFragment extends Fragment {
    private View mainView;

    /**
     * Static and shared, so the last id set before creation is the one requested.
     */
    public static String id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_show_pic, container, false);
        mainView.findViewById(R.id.ib_car_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getPic(id).enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                // The empty check guards get(0); an empty array would otherwise throw
                // IndexOutOfBoundsException.
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, null);
                    return;
                }
                SimpleDraweeView imageView = mainView.findViewById(R.id.fresco_pic);
                imageView.setImageURI(Uri.parse(response.body().get(0).getUrl()));
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                new MyToast(getContext(), "عدم اتصال به سرور !").show();
            }
        });
        return mainView;
    }
}
