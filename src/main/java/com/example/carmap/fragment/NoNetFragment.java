/*
 * Only inflates fragment_nonet into its container; it attaches no listeners and loads no data, so
 * anything the layout offers would need wiring here.
 */
package com.example.carmap.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.carmap.R;

/**
 * Shown by the screens that find no network connection.
 */
public class NoNetFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nonet, container, false);
    }
}
