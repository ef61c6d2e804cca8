/*
 * Fills the email and password boxes with the last login AppManager remembers and, on a tap, hands
 * both to AppManager.login. Its LoginListener callback then either opens the store list and
 * finishes this screen, or shows a LOGIN_FAILED toast and stays on the form.
 */
package com.weltanex.merchandiser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.weltanex.merchandiser.R;
import com.weltanex.merchandiser.manager.AppManager;

/**
 * Launcher: logs in online, or offline through AppManager's local fallback, then opens the store
 * list.
 */
public class LoginActivity extends NoActionBarAndPortraitActivity {

    private EditText mEmailText;
    private EditText mPasswordText;

    /**
     * Receives the outcome of AppManager.login; the tests wait for it on the main looper, so it
     * can arrive after onClick has returned.
     */
    public interface LoginListener {
        void onLoginCompleted(boolean success);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mEmailText = (EditText) findViewById(R.id.login_email);
        mPasswordText = (EditText) findViewById(R.id.login_password);
        // Prefilling lets a returning user log in by tapping alone; the offline login in
        // ScreensTest keeps this filled-in email.
        mEmailText.setText(AppManager.getInstance(this).getLastLoginName());
        mPasswordText.setText(AppManager.getInstance(this).getLastPassword());

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance(LoginActivity.this).login(mEmailText.getText().toString(),
                        mPasswordText.getText().toString(), new LoginListener() {
                            @Override
                            public void onLoginCompleted(boolean success) {
                                if (success) {
                                    startActivity(new Intent(LoginActivity.this, StoreListActivity.class));
                                    // Finishing removes the login screen from the back stack, so
                                    // back from the store list leaves the app instead of returning
                                    // here.
                                    finish();
                                } else {
                                    Toast.makeText(LoginActivity.this, R.string.LOGIN_FAILED, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });
    }
}
