/*
 * Fetches the messages each time the view is created and lists their sms texts, in reply order, in
 * a plain ListView titled in code. When at least one message arrives, the first text is saved
 * under "sms" in the auth preferences; an empty reply leaves the stored value unchanged. A failure
 * or null body shows a toast.
 */
package com.example.carmap.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
 * The messages, newest first. The newest is stored under "sms", so AccountFragment's badge goes.
 */
public class NotifFragment extends Fragment {
    /**
     * Held for the callback, which runs after onCreateView has returned.
     */
    private View mainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_list, container, false);
        mainView.findViewById(R.id.ib_car_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });
        TextView tv_car_title = mainView.findViewById(R.id.tv_car_title);
        tv_car_title.setText("اعلان ها");

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getMessage().enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                // Dropped if the fragment has already detached; getActivity() is needed below for
                // the preferences.
                if (getActivity() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                List<String> messages = new ArrayList<>();
                for (Product message : response.body()) {
                    messages.add(message.getSms());
                }
                ListView list = mainView.findViewById(R.id.list);
                list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, messages));
                // Index 0 is taken as the newest, following the reply order; the guard keeps
                // get(0) from throwing on an empty list.
                if (!messages.isEmpty()) {
                    getActivity().getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
                            .putString("sms", messages.get(0))
                            .apply();
                }
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                new MyToast(getContext(), "عدم اتصال به سرور !").show();
            }
        });
        return mainView;
    }
}
