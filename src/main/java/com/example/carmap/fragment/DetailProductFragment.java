/*
 * Shows a single product, identified by the static field code, with its name, description, price
 * and code fetched from the server. The header image and title come from ProductFragment.field and
 * ProductFragment.title, whatever the previous screen left in them. onCreateView first wires the
 * views, then starts the asynchronous request, then sets the header image synchronously, so the
 * image appears before the data arrives. A loading dialog covers the request, and both callbacks
 * dismiss it. When offline, NoNetFragment replaces the screen and nothing is requested.
 */
package com.example.carmap.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.carmap.R;
import com.example.carmap.api.ApiClient;
import com.example.carmap.api.ApiService;
import com.example.carmap.model.Product;
import com.example.carmap.myclass.CommaClass;
import com.example.carmap.myclass.LoadingDialog;
import com.example.carmap.myclass.MyToast;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailProductFragment extends Fragment {
    private View mainView;

    /**
     * code must be set before this fragment is created, since it is sent as the request key.
     */
    public static String code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isNetworkConnected()) {
            mainView = inflater.inflate(R.layout.fragment_detail_product, container, false);
            setupViews();
            getProducts();
            // This does not wait on the request, because the image depends only on
            // ProductFragment.field.
            setHeaderImage();

        } else {
            mainView = inflater.inflate(R.layout.fragment_nonet, container, false);
            setFragment(new NoNetFragment());
        }
        return mainView;
    }

    private void setHeaderImage() {
        ImageView img = mainView.findViewById(R.id.img);
        // field must be non-null here, because switching on a null String throws a
        // NullPointerException.
        switch (ProductFragment.field) {
            case "sim":
            case "pouyesh":
            case "korooz":
            case "206":
            case "cec":
            case "eco_korooz":
            case "eco_pouyesh":
                // Wiring-related keys all share the sim image.
                img.setImageResource(R.drawable.sim);
                break;
            case "nod_206":
            case "nod_eco_pouyesh":
            case "nod_eco_korooz":
            case "nod_cec":
            case "nod_pouyesh":
            case "nod_korooz":
            case "nod":
            case "ssat":
            case "lznf":
            case "maw":
            case "siemens":
            case "continental":
            case "bosch":
            case "sagem":
            case "delphi":
            case "kensens":
            case "valeo":
            case "magenti":
            case "cng":
            case "ecu":
            case "amper":
            case "abs":
            case "tamirat":
                // Node, ECU-brand, amper, abs and repair keys all share one image.
                img.setImageResource(R.drawable.ecu_nod);
                break;
            case "info":
                img.setImageResource(R.drawable.info2);
                break;
            case "mekanik":
                img.setImageResource(R.drawable.mekanik);
                break;
            case "data":
                img.setImageResource(R.drawable.data);
                break;
            case "bicod":
                img.setImageResource(R.drawable.bicode);
                break;
            case "fuse":
                img.setImageResource(R.drawable.fuse);
                break;
            case "damp":
                img.setImageResource(R.drawable.damp);
                break;
            case "multy_train":
            case "bargh":
                img.setImageResource(R.drawable.bargh);
                break;
            case "rimp":
                img.setImageResource(R.drawable.rimap);
                break;
            // Any key not listed, such as "multy", falls back to the ecu image.
            default:
                img.setImageResource(R.drawable.ecu);
        }

    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    private void setupViews() {
        ImageButton ib_car_back = mainView.findViewById(R.id.ib_car_back);
        ib_car_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });
        TextView tv_car_title = mainView.findViewById(R.id.tv_car_title);
        // If no title was set by a previous screen, a generic product-detail caption is shown
        // instead.
        if (ProductFragment.title == null) {

            tv_car_title.setText("جزییات محصول");
        } else {

            tv_car_title.setText(ProductFragment.title);
        }

    }

    private void getProducts() {
        Dialog dialog = new LoadingDialog(getContext()).show();
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Product>> listCall = apiService.getDetailProduct(code);
        listCall.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                // An error status, which gives a null body, and an empty list are both routed to
                // onFailure, so the fields stay empty and the error toast appears.
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, null);
                    return;
                }
                // Only the first product in the list is displayed.
                TextView tv_name = mainView.findViewById(R.id.tv_name);
                TextView tv_description = mainView.findViewById(R.id.tv_description);
                TextView tv_price = mainView.findViewById(R.id.tv_price);
                TextView tv_code = mainView.findViewById(R.id.tv_code);
                // fails on a non-numeric price; shown as the product list shows it
                tv_price.setText(CommaClass.comma(Integer.parseInt(response.body().get(0).getPrice())) + " تومان ");
                SpannableString codeText = new SpannableString("کد محصول : " + response.body().get(0).getCode());
                // The base updateDrawState applies link styling, and turning the underline off
                // afterwards leaves only the link color. onClick does nothing, so the span only
                // restyles the label.
                ClickableSpan codeSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };
                // The span covers indices 0 to 10, the first ten characters of the label prefix.
                // Every prefix used here is at least ten characters long, so the range never runs
                // past the text, even when the value is empty.
                codeText.setSpan(codeSpan, 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_code.setText(codeText);
                ClickableSpan nameSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };
                SpannableString nameText = new SpannableString("نام فایل : " + response.body().get(0).getName());
                // This uses the same first-ten-characters styling as the code line, so only the
                // label is colored and not the file name.
                nameText.setSpan(nameSpan, 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_name.setText(nameText);
                SpannableString descriptionText = new SpannableString("توضیحات : " + response.body().get(0).getDescription());
                ClickableSpan descriptionSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {

                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };
                // The same ten-character span is applied to the description label.
                descriptionText.setSpan(descriptionSpan, 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_description.setText(descriptionText);
                // The dialog is dismissed only after every field has been filled.
                dialog.dismiss();


            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                // The dialog is dismissed first, and then the same connection-error toast used on
                // the other screens is shown.
                dialog.dismiss();
                new MyToast(getContext(), "عدم اتصال به سرور !").show();
            }
        });
    }

    /**
     * Navigation replaces the frameLayout container and adds the step to the back stack, so back
     * returns here.
     */
    private void setFragment(Fragment fragment) {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
