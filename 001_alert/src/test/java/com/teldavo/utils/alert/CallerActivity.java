/*
 * Test host that implements both listeners: it installs an AppCompat theme and a CoordinatorLayout
 * content root. It appends one formatted line to calls for each callback, so tests can assert the
 * order and arguments of callbacks by index.
 */
package com.teldavo.utils.alert;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The calling app's part: an AppCompat activity whose content is a CoordinatorLayout, and a
 * listener that records every callback as one line.
 */
public class CallerActivity extends AppCompatActivity implements CITAlertListener, CITSnackListener {

    public final List<String> calls = new ArrayList<>();
    public CoordinatorLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, so AppCompat widgets and dialogs created later
        // find the AppCompat attributes.
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        root = new CoordinatorLayout(this);
        setContentView(root);
    }

    @Override
    public void onPerformClick(String requestCode, String buttonText, String userInput) {
        // userInput is concatenated as is, so a null input would print as null inside the
        // brackets.
        calls.add("click " + requestCode + " " + buttonText + " [" + userInput + "]");
    }

    @Override
    public void onCancel(String requestCode) {
        calls.add("cancel " + requestCode);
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
