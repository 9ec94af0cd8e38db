/*
 * Binds MenuFragment to the nod_fields keys and the nod_titles names.
 */
package com.example.carmap.fragment;

import com.example.carmap.R;

public class NodFragment extends MenuFragment {

    public NodFragment() {
        super(R.array.nod_fields, R.array.nod_titles);
    }
}
