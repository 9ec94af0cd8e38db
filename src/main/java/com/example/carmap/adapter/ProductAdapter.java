/*
 * Binds a list of Product rows into product cards. Each card's image, price text, text colour and
 * bought badge are chosen from the price, the payment flag, the field and the shared
 * HomeFragment.bought_product array. A price under 10 is treated as a label code rather than an
 * amount. Tapping a card stores the product code in a static field of MapFragment or
 * DetailProductFragment, then swaps that fragment into R.id.frameLayout.
 * HomeFragment.bought_product is read by both checkLock and checkBuy, so it must be filled before
 * any row is bound.
 */
package com.example.carmap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.example.carmap.R;
import com.example.carmap.fragment.DetailProductFragment;
import com.example.carmap.fragment.HomeFragment;
import com.example.carmap.fragment.MapFragment;
import com.example.carmap.model.Product;
import com.example.carmap.myclass.CommaClass;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {

    /**
     * Also cast to FragmentActivity when a card is tapped, so the adapter must be built with an
     * activity context.
     */
    Context context;
    /**
     * Held by reference; binding and getItemCount read it directly, so later changes to the list
     * appear only after the adapter is notified.
     */
    List<Product> itemList;

    public ProductAdapter(Context context, List<Product> itemList) {
        this.context = context;
        this.itemList = itemList;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rec_product, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final Product items = itemList.get(position);

        //set image
        if (items.getUrl().isEmpty()) {

            // Reached only for rows with an empty URL; rows with a URL get just the colour and
            // click listener set below. When checkLock passes, purchase state depends on the field
            // alone: bicod, rimp and damp show as not bought, and every other field shows as
            // bought with the badge visible.
            if (checkLock(HomeFragment.bought_product)) {

                // Prices under 10 are codes, not amounts: 0 to 6 each pick a fixed label, while 7
                // to 9 or a negative value leave the price text as it was. Integer.parseInt throws
                // NumberFormatException if the price is not an integer.
                if (Integer.parseInt(items.getPrice()) < 10) {

                    holder.ll_bought.setVisibility(View.GONE);
                    holder.simpleDraweeView.setImageResource(R.drawable.bought);

                    if (items.getPrice().equals("0")) {
                        holder.tv_price.setText("رایگان");
                    }
                    if (items.getPrice().equals("1")) {
                        holder.tv_price.setText("عیدانه");
                    }
                    if (items.getPrice().equals("2")) {
                        holder.tv_price.setText("جشنواره");
                    }
                    if (items.getPrice().equals("3")) {
                        holder.tv_price.setText("نمایشگاه استانبول");
                    }
                    if (items.getPrice().equals("4")) {
                        holder.tv_price.setText("نمایشگاه اصفهان");
                    }
                    if (items.getPrice().equals("5")) {
                        holder.tv_price.setText("نمایشگاه تهران");
                    }
                    if (items.getPrice().equals("6")) {
                        holder.tv_price.setText("نمایشگاه قزوین");
                    }

                } else {

                    if (items.getField().equals("bicod") || items.getField().equals("rimp") || items.getField().equals("damp")) {
                        holder.ll_bought.setVisibility(View.GONE);
                        holder.simpleDraweeView.setImageResource(R.drawable.not_buy);

                        // Payment "off" shows the price formatted by CommaClass followed by the
                        // currency word; any other payment value shows a click-to-buy prompt
                        // instead of the amount.
                        if (items.getPayment().equals("off")) {
                            holder.tv_price.setText(CommaClass.comma(Integer.parseInt(items.getPrice())) + " تومان ");
                        } else {
                            holder.tv_price.setText("جهت خرید کلیک کنید");
                        }

                    } else {

                        holder.simpleDraweeView.setImageResource(R.drawable.bought);
                        if (items.getPayment().equals("off")) {
                            holder.tv_price.setText(CommaClass.comma(Integer.parseInt(items.getPrice())) + " تومان ");
                        } else {
                            holder.tv_price.setText("جهت خرید کلیک کنید");
                        }
                        holder.ll_bought.setVisibility(View.VISIBLE);

                    }
                }

            } else {

                if (Integer.parseInt(items.getPrice()) < 10) {

                    holder.ll_bought.setVisibility(View.GONE);
                    holder.simpleDraweeView.setImageResource(R.drawable.bought);

                    if (items.getPrice().equals("0")) {
                        holder.tv_price.setText("رایگان");
                    }
                    if (items.getPrice().equals("1")) {
                        holder.tv_price.setText("عیدانه");
                    }
                    if (items.getPrice().equals("2")) {
                        holder.tv_price.setText("جشنواره");
                    }
                    if (items.getPrice().equals("3")) {
                        holder.tv_price.setText("نمایشگاه استانبول");
                    }
                    if (items.getPrice().equals("4")) {
                        holder.tv_price.setText("نمایشگاه اصفهان");
                    }
                    if (items.getPrice().equals("5")) {
                        holder.tv_price.setText("نمایشگاه تهران");
                    }
                    if (items.getPrice().equals("6")) {
                        holder.tv_price.setText("نمایشگاه قزوین");
                    }

                } else if (!items.getPrice().equals("0")) {

                    // Without the lock, purchase state comes from checkBuy, which matches the
                    // product code or the company plus field against the bought list.
                    if (checkBuy(items.getCode(), items.getCompany(), items.getField())) {

                        holder.simpleDraweeView.setImageResource(R.drawable.bought);
                        if (items.getPayment().equals("off")) {
                            holder.tv_price.setText(CommaClass.comma(Integer.parseInt(items.getPrice())) + " تومان ");
                        } else {
                            holder.tv_price.setText("جهت خرید کلیک کنید");
                        }
                        holder.ll_bought.setVisibility(View.VISIBLE);

                    } else {

                        holder.ll_bought.setVisibility(View.GONE);
                        holder.simpleDraweeView.setImageResource(R.drawable.not_buy);

                        if (items.getPayment().equals("off")) {
                            holder.tv_price.setText(CommaClass.comma(Integer.parseInt(items.getPrice())) + " تومان ");
                        } else {
                            holder.tv_price.setText("جهت خرید کلیک کنید");
                        }

                    }
                }
            }

            holder.tv_name.setText(items.getName());
            holder.tv_code.setText("کد محصول : " + items.getCode());
        }


        //set red text-color
        if (Integer.parseInt(items.getPrice()) < 10) {
            // Runs for every row, with or without a URL: label codes under 10 are shown in red,
            // real prices in gray.
            holder.tv_price.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
        } else {
            holder.tv_price.setTextColor(ContextCompat.getColor(context, R.color.colorGray));
        }


        //click for view
        holder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //lock system
                if (Integer.parseInt(items.getPrice()) >= 10) {

                    //check buy product
                    if (!checkBuy(items.getCode(), items.getCompany(), items.getField())) {

                        // An unbought paid product opens the map directly only when checkLock
                        // passes and its field is not damp, bicod or rimp. Otherwise it opens the
                        // detail page; for example, with checkLock true a rimp product still goes
                        // to DetailProductFragment.
                        if (checkLock(HomeFragment.bought_product) &&
                                !(items.getField().equals("damp") || items.getField().equals("bicod") || items.getField().equals("rimp"))) {

                            // The code is handed over through a static field, so it must be
                            // assigned before the new fragment is shown and reads it.
                            MapFragment.code = items.getCode();
                            setFragment(new MapFragment());

                        } else {

                            DetailProductFragment.code = items.getCode();
                            setFragment(new DetailProductFragment());

                        }

                    } else {

                        // A product found by checkBuy always opens the map, whatever checkLock
                        // returns.
                        MapFragment.code = items.getCode();
                        setFragment(new MapFragment());

                    }

                } else {

                    // Label-coded products, with a price under 10, skip the purchase checks and
                    // open the map.
                    MapFragment.code = items.getCode();
                    setFragment(new MapFragment());

                }


            }
        });

    }


    /**
     * True only when the first entry of the array is "carmap"; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean checkLock(String[] bought_product) {

        if (bought_product[0].equals("carmap")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns true when any bought entry equals the product code, or equals the company and field
     * joined with no separator. For example, company "A" with field "rimp" matches an entry
     * "Arimp". An empty array returns false.
     */
    private boolean checkBuy(String pro_code, String pro_com, String pro_type) {

        for (int i = 0; i < HomeFragment.bought_product.length; i++) {

            String checkCodeWithCompanyAndType = pro_com + pro_type;

            if (HomeFragment.bought_product[i].equals(pro_code) ||
                    HomeFragment.bought_product[i].equals(checkCodeWithCompanyAndType)) {

                return true;

            }
        }

        return false;
    }


    /**
     * Replaces whatever fills R.id.frameLayout and adds the step to the back stack, so Back
     * returns to this list. Throws ClassCastException if context is not a FragmentActivity.
     */
    private void setFragment(Fragment fragment) {

        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }


    /**
     * Looks up the card's views once per inflated row, so binding does not search the view tree
     * each time. simpleDraweeView is a plain ImageView that shows the bought or not_buy drawable.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView simpleDraweeView;
        private TextView tv_name, tv_code, tv_price;
        private LinearLayout ll_bought;
        private RelativeLayout rl_main;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            simpleDraweeView = itemView.findViewById(R.id.fresco_rec_product);
            tv_name = itemView.findViewById(R.id.tv_recProduct_name);
            tv_code = itemView.findViewById(R.id.tv_recProduct_code);
            tv_price = itemView.findViewById(R.id.tv_recProduct_price);
            ll_bought = itemView.findViewById(R.id.ll_bought);
            rl_main = itemView.findViewById(R.id.rl_main);
        }
    }
}
