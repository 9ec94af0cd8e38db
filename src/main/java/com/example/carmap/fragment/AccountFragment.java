/*
 * Shows the account screen and handles phone-number login against the Retrofit API. If the device
 * is online, onCreateView inflates the account layout, wires its views, and starts async calls
 * that set the notification badge, the agent code and the subscription label. If it is offline, it
 * shows a no-network layout and swaps in NoNetFragment. Login and checkAuth share the "auth" and
 * "mac_address" SharedPreferences: login writes "phone" and, the first time only, "mac", and
 * checkAuth reads them with "login_status" and "name" to choose the logged-in or login panel. The
 * field shPref is assigned in getNotification and then read by setSub.
 */
package com.example.carmap.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.example.carmap.R;
import com.example.carmap.adapter.OrderAdapter;
import com.example.carmap.api.ApiClient;
import com.example.carmap.api.ApiService;
import com.example.carmap.model.Product;
import com.example.carmap.myclass.LoadingDialog;
import com.example.carmap.myclass.MyToast;
import io.github.florent37.shapeofview.ShapeOfView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * View fields are assigned only in setupViews, which runs only on the online path, so on the
 * offline path every view field stays null.
 */
public class AccountFragment extends Fragment {


    private View mainView;
    private RecyclerView recyclerView;
    private RelativeLayout rl_login, rl_auth_failed;
    private EditText edt_phone;
    private AVLoadingIndicatorView loadingIndicatorView;
    private TextView tv_login, tv_phone, tv_name, tv_mac, tv_agent, tv_sub,
            tv_acc_order, tv_notifNumber, tv_install;
    private LinearLayout rl_auth_ok;
    /**
     * Set from the login response and also saved to the "auth" preferences under "phone", so the
     * phone number is available both statically and across restarts.
     */
    public static String phone_member;
    private OrderAdapter orderAdapter;
    private ImageView iv_notification, iv_setting, iv_insta;
    /**
     * Holds the numeric id from the "mac_address" preferences when checkAuth finds one, and is set
     * to 0 when none is stored.
     */
    int mac;
    /**
     * Points at the "auth" preferences once getNotification has run, and setSub reuses it without
     * reassigning it.
     */
    private SharedPreferences shPref;
    private Button btn_help;

    /**
     * Filled from the code in the login response before this fragment moves on to LoginFragment.
     */
    public static String activation_code;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        // The connectivity check decides both which layout is inflated and whether any view setup
        // or network call happens at all.
        if (isNetworkConnected()) {

            // Inflate the layout for this fragment
            mainView = inflater.inflate(R.layout.fragment_account, container, false);

            // The order of these calls matters: the later calls use the view fields that
            // setupViews assigns, and setSub reads shPref, which getNotification assigns first.
            setupViews();
            login();
            checkAuth();
            getNotification();
            setSub();

        } else {
            mainView = inflater.inflate(R.layout.fragment_nonet, container, false);

            // The no-net layout is still returned as this fragment's view, but the container is
            // also replaced by NoNetFragment with a back-stack entry.
            Fragment fragment = new NoNetFragment();
            setFragment(fragment);
        }

        return mainView;
    }

    private void showMac() {

        // Defaults to 0 when login has never stored an id, so the toast then shows 0.
        int mac = getActivity().getSharedPreferences("mac_address",Context.MODE_PRIVATE).getInt("mac",0);

        MyToast toast = new MyToast(getContext(),"آیدی کاربری شما : " + mac);
        toast.show();

    }

    private void getNotification() {

        // The "auth" preferences are kept in the field so the callback below and the later setSub
        // call can both read them.
        shPref = getActivity().getSharedPreferences("auth", Context.MODE_PRIVATE);
        shPref.edit();


        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        // Only the first item of the returned list is used to decide the badge, and Retrofit
        // delivers these callbacks on the main thread, so the views can be changed directly.
        apiService.getMessage().enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                // A missing or empty list hides the badge, and returning here keeps get(0) below
                // from running on an empty list.
                if (response.body() == null || response.body().isEmpty()) {
                    tv_notifNumber.setVisibility(View.GONE);
                    return;
                }

                // "sms" holds the last message text already seen, so a match hides the badge:
                // stored "A" with a first message of "A" stays hidden, while a first message of
                // "B" shows it.
                if (shPref.contains("sms")) {

                    String phone = shPref.getString("sms", null);
                    if (phone.equals(response.body().get(0).getSms())) {
                        tv_notifNumber.setVisibility(View.GONE);
                    } else {
                        tv_notifNumber.setVisibility(View.VISIBLE);
                    }

                    // An empty message text hides the badge even when it differs from the stored
                    // text, which overrides the visibility set just above.
                    if (response.body().get(0).getSms().isEmpty()) {
                        tv_notifNumber.setVisibility(View.GONE);
                    }

                } else {
                    // With nothing stored as seen, any non-empty first message shows the badge.
                    if (response.body().get(0).getSms().isEmpty()) {
                        tv_notifNumber.setVisibility(View.GONE);
                    } else {
                        tv_notifNumber.setVisibility(View.VISIBLE);
                    }

                }
            }

            // On failure the badge keeps whatever visibility the layout gives it.
            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {

            }
        });


    }

    private void login() {

        // The login panel itself is the button, and each tap reads the typed phone number afresh.
        rl_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String phone = edt_phone.getText().toString().trim();

                // All three checks use the non-short-circuit operator, so each is evaluated:
                // "0912345678" (10 chars) and "08123456789" are rejected, "09123456789" passes,
                // and longer input that starts with "09" also passes.
                if (phone.isEmpty() | phone.length() < 11 | !phone.startsWith("09")) {
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
                    edt_phone.startAnimation(anim);
                    edt_phone.requestFocus();

                    MyToast myToast = new MyToast(getContext(), "شماره موبایل را به طور کامل و صحیح وارد نمایید !");

                    myToast.show();
                } else {

                    // The label is cleared and the spinner shown while the request is in flight,
                    // and both callbacks put them back.
                    tv_login.setText("");
                    loadingIndicatorView.setVisibility(View.VISIBLE);

                    ApiService apiService = ApiClient.getClient().create(ApiService.class);
                    apiService.loginOrRegister(phone).enqueue(new Callback<Product>() {

                        @Override
                        public void onResponse(Call<Product> call, Response<Product> response) {
                            // The response can arrive after the fragment has detached, and
                            // getActivity() is needed below for preferences and the fragment
                            // transaction.
                            if (getActivity() == null) {
                                return;
                            }
                            // A missing body is handled as a failure with a null throwable, so the
                            // spinner is reset and the server error toast is shown.
                            if (response.body() == null) {
                                onFailure(call, null);
                                return;
                            }
                            activation_code = response.body().getCode();
                            phone_member = response.body().getPhone();

                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("mac_address", Context.MODE_PRIVATE);

                            // The id is written only when none exists, so a later login with
                            // another number keeps the id from the first login.
                            if (!sharedPreferences.contains("mac")) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("mac", response.body().getMac());
                                editor.apply();
                            }


                            // Only "phone" is written to "auth" here, and "login_status", which
                            // checkAuth needs, is not set by this method.
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("auth", Context.MODE_PRIVATE).edit();

                            editor.putString("phone", phone_member);
                            editor.apply();

                            // The fragment moves on to LoginFragment with a back-stack entry, so
                            // Back returns to this screen.
                            Fragment fragment = new LoginFragment();
                            setFragment(fragment);

                            loadingIndicatorView.setVisibility(View.GONE);
                            tv_login.setText("ورود به CAR MAP");


                        }

                        @Override
                        public void onFailure(Call<Product> call, Throwable t) {

                            // Restores the login button's label and hides the spinner, whether a
                            // network error or a missing body brought the call here.
                            loadingIndicatorView.setVisibility(View.GONE);
                            tv_login.setText("ورود به CAR MAP");

                            MyToast myToast = new MyToast(getContext(), "عدم اتصال به سرور لطفا بعدا تلاش نمایید");
                            myToast.show();

                        }
                    });


                }
            }
        });

    }

    private void setSub() {

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        // This depends on shPref from getNotification, and the key may hold null if no login has
        // ever stored a phone.
        apiService.getSub(shPref.getString("phone", null)).enqueue(new Callback<Product>() {
            @Override
            public void onResponse(Call<Product> call, Response<Product> response) {
                // A missing body or subscription value leaves tv_sub as the layout defines it.
                if (response.body() == null || response.body().getSub() == null) {
                    return;
                }

                // "free" hides the label; any other value is read as a number of days, so "12"
                // shows 12 days, and "0" or "-3" shows the ended status.
                if (response.body().getSub().equals("free")) {
                    tv_sub.setVisibility(View.GONE);
                } else {
                    tv_sub.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(response.body().getSub()) > 0) {
                        tv_sub.setText("اشتراک : " + response.body().getSub() + " روز");
                    } else {
                        tv_sub.setText("وضعیت اشتراک : پایان یافته");
                    }
                }
            }

            @Override
            public void onFailure(Call<Product> call, Throwable t) {

            }
        });

    }

    private void checkAuth() {

        // Reads the same "auth" preferences that login writes the phone number into.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("auth", Context.MODE_PRIVATE);

        // Without a "login_status" key the user is treated as logged out and gets the login panel.
        if (sharedPreferences.contains("login_status")) {


            // The dialog is shown and dismissed at once, before any of the work below.
            Dialog loadingDialog = new LoadingDialog(getContext()).show();
            loadingDialog.dismiss();

            String login = sharedPreferences.getString("login_status", null);
            // Only the exact value "login" shows the account panel; any other stored value falls
            // to the logged-out branch.
            if (login.equals("login")) {
                rl_auth_ok.setVisibility(View.VISIBLE);
                rl_auth_failed.setVisibility(View.GONE);

                // Phone and name come straight from preferences, and either may be null if it was
                // never stored.
                tv_phone.setText(sharedPreferences.getString("phone", null));
                tv_name.setText(sharedPreferences.getString("name", null));


                SharedPreferences sharedMac = getActivity().getSharedPreferences("mac_address", Context.MODE_PRIVATE);
                // The agent lookup runs only when an id has been stored, which login does on its
                // first success.
                if (sharedMac.contains("mac")) {

                    mac = sharedMac.getInt("mac", 0);
                    tv_mac.setText("آیدی کاربری : " + mac);

                    ApiService apiService = ApiClient.getClient().create(ApiService.class);
                    apiService.getAgent(sharedPreferences.getString("phone", null)).enqueue(new Callback<Product>() {
                        @Override
                        public void onResponse(Call<Product> call, Response<Product> response) {
                            // A missing body is sent to onFailure with a null throwable so it
                            // shows the same toast as a network error.
                            if (response.body() == null) {
                                onFailure(call, null);
                                return;
                            }
                            String agent = response.body().getAgent();
                            String agentName = response.body().getName();

                            // The agent label changes only for a non-empty agent code, and the
                            // agent name is appended in parentheses.
                            if (agent != null && !agent.isEmpty()) {
                                tv_agent.setVisibility(View.VISIBLE);
                                tv_agent.setText("کد نماینده : " + agent + " (" + agentName + ") ");
                            }

                        }

                        @Override
                        public void onFailure(Call<Product> call, Throwable t) {
                            MyToast toast = new MyToast(getContext(), "عدم اتصال به سرور لطفا بعدا تلاش نمایید");
                            toast.show();

                        }
                    });

                } else {
                    // Keeps the field consistent with the case where no id was ever stored.
                    mac = 0;
                }


            } else {
                loadingDialog.dismiss();
                rl_auth_ok.setVisibility(View.GONE);
                rl_auth_failed.setVisibility(View.VISIBLE);

            }

        } else {
            // Same panel state as a stored status other than "login".
            rl_auth_ok.setVisibility(View.GONE);
            rl_auth_failed.setVisibility(View.VISIBLE);
        }

    }

    /**
     * With "yes" the new fragment is pushed onto the back stack; with any other value the whole
     * back stack is popped first and the replace is done without a back-stack entry.
     */
    private void setFragmentYes(Fragment fragment, String restore) {


        if (restore.equals("yes")) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.frameLayout, fragment);
            transaction.commit();
        }

    }

    /**
     * Replaces the activity's frameLayout content and adds a back-stack entry, so each navigation
     * from this screen can be undone with Back.
     */
    private void setFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * All later methods depend on these lookups, and tv_number_notif is looked up twice into the
     * same field.
     */
    private void setupViews() {

        tv_notifNumber = mainView.findViewById(R.id.tv_number_notif);
        tv_install = mainView.findViewById(R.id.tv_install);
        tv_sub = mainView.findViewById(R.id.tv_sub);
        rl_login = mainView.findViewById(R.id.btn_login);
        edt_phone = mainView.findViewById(R.id.edt_login_phone);
        loadingIndicatorView = mainView.findViewById(R.id.progressBarLogin);
        tv_login = mainView.findViewById(R.id.tv_login);
        tv_phone = mainView.findViewById(R.id.tv_phone);
        tv_name = mainView.findViewById(R.id.tv_account_name);
        rl_auth_ok = mainView.findViewById(R.id.rl_auth_ok);
        rl_auth_failed = mainView.findViewById(R.id.rl_auth_failed);
        iv_notification = mainView.findViewById(R.id.iv_acc_notif);
        iv_setting = mainView.findViewById(R.id.iv_acc_setting);
        tv_notifNumber = mainView.findViewById(R.id.tv_number_notif);
        tv_mac = mainView.findViewById(R.id.tv_mac);
        tv_agent = mainView.findViewById(R.id.tv_agent);
        btn_help = mainView.findViewById(R.id.btn_help);

        final ShapeOfView shape = mainView.findViewById(R.id.shape);

        // Tapping the name shows the stored numeric id in a toast.
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                showMac();

            }
        });

        // Opens the fixed web page in whichever app handles ACTION_VIEW for that URI.
        tv_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("https://site.example/train-page"));
                startActivity(intent1);


            }
        });

        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("https://site.example/map-info/30/%D8%B1%D8%A7%D9%87%D9%86%D9%85%D8%A7%DB%8C_%DA%A9%D8%A7%D8%B1%D8%A8%D8%B1%DB%8C"));
                startActivity(intent1);
            }
        });

        // The shape is hidden on any focus change, whether focus is gained or lost, and nothing in
        // this class makes it visible again.
        edt_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                shape.setVisibility(View.GONE);

            }
        });

        TextView tv_more_about = mainView.findViewById(R.id.tv_more_about);
        TextView tv_ilex = mainView.findViewById(R.id.tv_ilex);
        tv_more_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment fragment = new AboutUsFragment();
                setFragment(fragment);

            }
        });

        ImageView iv_instagram = mainView.findViewById(R.id.iv_instagram);
        ImageView iv_insta = mainView.findViewById(R.id.iv_insta);

        // The intent is first limited to the Instagram app package; if that package is missing,
        // ActivityNotFoundException triggers a plain view intent for the same profile.
        iv_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://instagram.com/sample_account");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://instagram.com/sample_account")));
                }


            }

        });

        // Opens the same profile with the same app-first, browser-fallback order as the other
        // Instagram icon.
        iv_insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://instagram.com/sample_account");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://instagram.com/sample_account")));
                }


            }

        });

        // The first attempt uses an http URI in the app, while the fallback uses the https form.
        tv_ilex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("http://instagram.com/sample_account");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://instagram.com/sample_account")));
                }


            }
        });


        // Settings and notifications open through setFragment, so Back comes back to the account
        // screen.
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new SettingFragment();
                setFragment(fragment);
            }
        });

        iv_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new NotifFragment();
                setFragment(fragment);
            }
        });

    }

    /**
     * Returns true only when there is an active network and it reports itself connected, and false
     * when there is no active network.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
