/*
 * Shows a list of Product items as cards in a RecyclerView. Binding a card shows its name with
 * underscores turned into spaces. A tap stores the raw name in the static CarDetailFragment.car
 * and swaps a new CarDetailFragment into frameLayout with a back stack entry.
 */
package com.example.carmap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.example.carmap.R;
import com.example.carmap.fragment.CarDetailFragment;
import com.example.carmap.model.Product;

import java.util.List;

/**
 * One card per car; a tap opens the car's detail screen.
 */
public class CarAdapter extends RecyclerView.Adapter<CarAdapter.MyViewHolder> {

    /**
     * Must be a FragmentActivity: the click handler casts it to reach the support fragment
     * manager, and any other Context throws ClassCastException on the first tap.
     */
    Context context;
    /**
     * The caller's list is held, not copied, and getItemCount reads its size live, so later edits
     * to it need a notify call to show.
     */
    List<Product> itemList;

    public CarAdapter(Context context, List<Product> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rec_car, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final Product items = itemList.get(position);

        // Display only: a name like a_b_c shows as "a b c", while the click below keeps the
        // underscored form.
        holder.tv_car.setText(items.getName().replace("_", " "));
        holder.card_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static field is how CarDetailFragment gets its car, so it is set before the
                // fragment is created; the raw name is what ProductFragment later sends as its car
                // query.
                CarDetailFragment.car = items.getName();
                FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout, new CarDetailFragment());
                // The back stack entry lets back return to this list.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_car;
        private CardView card_car;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_car = itemView.findViewById(R.id.tv_car);
            card_car = itemView.findViewById(R.id.card_car);
        }
    }
}
