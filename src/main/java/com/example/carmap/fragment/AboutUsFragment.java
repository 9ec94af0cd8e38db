/*
 * Shows the about screen from fragment_about, with its header title set in code. The header's back
 * button pops the back stack.
 */
package com.example.carmap.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.carmap.R;

public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_about, container, false);
        TextView tv_car_title = mainView.findViewById(R.id.tv_car_title);
        tv_car_title.setText("درباره ما");
        mainView.findViewById(R.id.ib_car_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping, rather than replacing, brings back the screen that added this one with
                // its view state.
                getParentFragmentManager().popBackStack();
            }
        });
        return mainView;
    }
}
