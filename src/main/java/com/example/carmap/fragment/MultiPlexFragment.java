/*
 * Binds MenuFragment to the multiplex_fields keys and the multiplex_titles names.
 */
package com.example.carmap.fragment;

import com.example.carmap.R;

public class MultiPlexFragment extends MenuFragment {

    public MultiPlexFragment() {
        super(R.array.multiplex_fields, R.array.multiplex_titles);
    }
}
