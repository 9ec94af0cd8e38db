/*
 * Base for the menu screens. A subclass passes two string-array resource ids: keys and display
 * names. Both arrays must keep the same length and order, since a tapped row's position indexes
 * both. The header shows CarDetailFragment.car with underscores as spaces, so that field must be
 * set before this screen is built.
 */
package com.example.carmap.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.carmap.R;

/**
 * A menu of kinds for CarDetailFragment.car: a tap sets ProductFragment.field and title to the
 * kind's key and name and opens ProductFragment. Subclasses name the two string arrays.
 */
public abstract class MenuFragment extends Fragment {
    /**
     * Resource ids, not arrays; they are resolved in onCreateView, once resources are available.
     */
    private final int fields, titles;

    /**
     * Package-private, so only subclasses in this package can supply the arrays.
     */
    MenuFragment(int fields, int titles) {
        this.fields = fields;
        this.titles = titles;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_list, container, false);
        mainView.findViewById(R.id.ib_car_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });
        TextView tv_car_title = mainView.findViewById(R.id.tv_car_title);
        tv_car_title.setText(CarDetailFragment.car.replace("_", " "));

        final String[] keys = getResources().getStringArray(fields);
        final String[] names = getResources().getStringArray(titles);
        ListView list = mainView.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 2 sets field to keys[2] and title to names[2]; a names array longer than
                // keys would throw ArrayIndexOutOfBoundsException on the extra rows.
                ProductFragment.field = keys[position];
                ProductFragment.title = names[position];
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout, new ProductFragment());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        return mainView;
    }
}
