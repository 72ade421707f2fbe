package com.calratec.digisignapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calratec.macrodentalsigned.R;
import com.calratec.server.Authentication;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.model.UserModel;

/**
 * The login screen that MainMenuActivity sends the user to without a valid session.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText username = findViewById(R.id.username);
        final EditText password = findViewById(R.id.password);
        Button login = findViewById(R.id.login);
        login.setOnClickListener(v -> {
            if (username.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
                Toast.makeText(this, R.string.fill_user_name_and_password, Toast.LENGTH_LONG).show();
                return;
            }
            Authentication.login(username.getText().toString(), password.getText().toString(), new CalratecServiceListener<UserModel>() {
                @Override
                public void onSuccess(UserModel user) {
                    startActivity(new Intent(LoginActivity.this, MainMenuActivity.class));
                    finish();
                }

                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                }
            }, this);
        });
    }
}
