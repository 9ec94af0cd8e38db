/*
 * Checks the typed activation code against the static AccountFragment.activation_code, so that
 * value must be set before this screen is used. On a match it writes the login status and the name
 * to the auth preferences and pops back; otherwise it shows a toast and stays.
 */
package com.example.carmap.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.example.carmap.R;
import com.example.carmap.myclass.MyToast;

/**
 * Asks for the activation code sent to the phone and the user's name; a right code logs in and
 * returns to AccountFragment.
 */
public class LoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_login, container, false);
        final EditText edt_code = mainView.findViewById(R.id.edt_code);
        final EditText edt_name = mainView.findViewById(R.id.edt_name);
        mainView.findViewById(R.id.btn_activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only whitespace around the typed code is ignored, and the match is exact; the
                // name is trimmed the same way before it is stored.
                if (edt_code.getText().toString().trim().equals(AccountFragment.activation_code)) {
                    // apply writes to disk later but updates the in-memory preferences at once, so
                    // the screen popped back to already sees the login.
                    getActivity().getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
                            .putString("login_status", "login")
                            .putString("name", edt_name.getText().toString().trim())
                            .apply();
                    getParentFragmentManager().popBackStack();
                } else {
                    new MyToast(getContext(), "کد فعال سازی صحیح نیست !").show();
                }
            }
        });
        return mainView;
    }
}
