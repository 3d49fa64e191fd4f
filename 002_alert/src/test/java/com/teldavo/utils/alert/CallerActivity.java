package com.teldavo.utils.alert;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The calling app's part: an AppCompat activity whose content is a FrameLayout, and a snack
 * listener that records every callback as one line.
 */
public class CallerActivity extends AppCompatActivity implements CITSnackListener {

    public final List<String> calls = new ArrayList<>();
    public FrameLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        setContentView(root);
    }

    @Override
    public void onPerformClick(String requestCode, String message) {
        calls.add("action " + requestCode + " " + message);
    }

    @Override
    public void onDismissSnack(String requestCode) {
        calls.add("dismiss " + requestCode);
    }
}
