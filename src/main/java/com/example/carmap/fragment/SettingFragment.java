/*
 * A settings screen titled in code. Its back button pops the back stack. Its logout button first
 * sets login_status to logout in the auth preferences, then pops back too.
 */
package com.example.carmap.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.carmap.R;

public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_setting, container, false);
        TextView tv_car_title = mainView.findViewById(R.id.tv_car_title);
        tv_car_title.setText("تنظیمات");
        mainView.findViewById(R.id.ib_car_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });
        mainView.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only login_status changes; phone and name stay stored. apply updates the
                // in-memory value before the pop, so the screen below sees the logout at once.
                getActivity().getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
                        .putString("login_status", "logout")
                        .apply();
                getParentFragmentManager().popBackStack();
            }
        });
        return mainView;
    }
}
