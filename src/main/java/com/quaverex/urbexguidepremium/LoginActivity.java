/*
 * Signs a user in with email and password through Firebase Authentication and opens MainActivity
 * on success. Any failure, blank fields included, shows the same authentication_failed toast, and
 * the no_account_yet text opens RegisterActivity instead.
 */
package com.quaverex.urbexguidepremium;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class LoginActivity extends AppCompatActivity {
    EditText emailET, pwdET;
    Button loginBtn;
    TextView noAccountYet;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        emailET = findViewById(R.id.email);
        pwdET = findViewById(R.id.password);
        loginBtn = findViewById(R.id.login_btn);
        noAccountYet = findViewById(R.id.no_account_yet);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        loginBtn.setOnClickListener(view -> {
            String email = emailET.getText().toString().trim();
            // The password is trimmed too, so leading or trailing spaces are dropped before
            // sign-in.
            String password = pwdET.getText().toString().trim();
            // The sign-in call throws on an empty email or password instead of failing its task.
            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(LoginActivity.this, R.string.authentication_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            // Tying the listener to this activity removes it when the activity stops, so a result
            // that arrives later is not delivered here.
            mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this, task -> {
                if (task.isSuccessful()){
                    // The login screen is not finished and stays on the back stack beneath
                    // MainActivity.
                    startActivity(new Intent(this, MainActivity.class));
                }
                else {
                    Toast.makeText(LoginActivity.this, R.string.authentication_failed, Toast.LENGTH_SHORT).show(); // 0 for short, 1 for long
                }
            });
        });

        noAccountYet.setOnClickListener(view -> startActivity(new Intent(this, RegisterActivity.class)));
    }
}
