package com.velvivio.moviereading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import com.velvivio.umaclient.R;

import okhttp3.Request;

/**
 * Logs in to the market with an existing account or signs up a new one. On success the account
 * is stored in the preferences PREF_EMAIL and PREF_PASSWORD, which the market requests then carry,
 * and the screen closes; on failure a prompt says so and the screen stays.
 */
public class LoginActivity extends Activity {
    private EditText emailText;
    private EditText passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        emailText = findViewById(R.id.edit_email);
        passwordText = findViewById(R.id.edit_password);

        findViewById(R.id.button_login).setOnClickListener(view -> {
            String email = emailText.getText().toString().trim();
            String password = passwordText.getText().toString();
            sendAccount(email, password, MovieReadingAPI.Requests.buildLoginRequest(email, password),
                    R.string.login_successful, R.string.login_failed);
        });
        findViewById(R.id.button_signup).setOnClickListener(view -> {
            String email = emailText.getText().toString().trim();
            String password = passwordText.getText().toString();
            sendAccount(email, password, MovieReadingAPI.Requests.buildSignupRequest(email, password),
                    R.string.login_signup_successful, R.string.login_signup_failed);
        });
    }

    /**
     * Any answer with a result accepts the account; an error answer or no answer refuses it.
     */
    private void sendAccount(String email, String password, Request request, int successResId, int failureResId) {
        ProgressDialog progressDialog = MovieReadingCommon.createSpinnerProgress(this, getString(R.string.progress_please_wait));
        progressDialog.show();

        MovieReadingAPI.requestJson(request, new IJsonResponseHandler() {
            @Override
            public void onResponseReceived(Object data) {
                runOnUiThread(() -> {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putString(MovieReadingSettings.PREF_EMAIL, email)
                            .putString(MovieReadingSettings.PREF_PASSWORD, password)
                            .apply();
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), successResId, Toast.LENGTH_LONG).show();
                    finish();
                });
            }

            @Override
            public void onError() {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    MovieReadingCommon.createSimpleOkPrompt(LoginActivity.this, getString(failureResId), R.string.button_ok, null).show();
                });
            }
        });
    }
}
