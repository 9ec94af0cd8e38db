/*
 * Binds MenuFragment to the ecu_fields keys and the ecu_titles names.
 */
package com.example.carmap.fragment;

import com.example.carmap.R;

public class EcuFragment extends MenuFragment {

    public EcuFragment() {
        super(R.array.ecu_fields, R.array.ecu_titles);
    }
}
