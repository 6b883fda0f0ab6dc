/*
 * Registers a new account. On a button click it reads the username, email and password, then
 * queries the Firestore "users" collection for the username and, only after that succeeds, for the
 * email. If neither query finds a match, it creates a Firebase Auth account and writes a users
 * document keyed by the new uid. MainActivity opens only after that write succeeds; any failed
 * step shows a toast and stops the chain. Tapping the already-have-account text opens
 * LoginActivity instead.
 */
package com.quaverex.urbexguidepremium;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RegisterActivity extends AppCompatActivity {

    EditText usernameET, emailET, pwdET;
    Button registerBtn;
    TextView alreadyHaveAccount;
    FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Set in onCreate before any click listener can fire, so isNotTaken can rely on it being
     * non-null.
     */
    private FirebaseAuth mAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        usernameET = findViewById(R.id.username);
        emailET = findViewById(R.id.email);
        pwdET = findViewById(R.id.password);
        registerBtn = findViewById(R.id.register_btn);
        alreadyHaveAccount = findViewById(R.id.already_have_account);
        // getSupportActionBar returns null when the theme has no action bar, so the hide call is
        // guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        mAuth = FirebaseAuth.getInstance();

        registerBtn.setOnClickListener(view -> {
            // The trimmed values are the ones checked, used for the account and stored. For
            // example, a password typed as " abc " becomes "abc".
            String username = usernameET.getText().toString().trim();
            String email = emailET.getText().toString().trim();
            String password = pwdET.getText().toString().trim();
            // Creating an account throws on an empty email or password instead of failing its task.
            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, R.string.authentication_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            isNotTaken(username, email, password);

        });

        alreadyHaveAccount.setOnClickListener(view -> startActivity(new Intent(RegisterActivity.this, LoginActivity.class)));
    }

    /**
     * Creates the account only when both lookups succeed and neither finds an existing user. Each
     * lookup is an exact equality match limited to one document. If either query fails, an error
     * toast is shown and nothing further happens.
     */
    private void isNotTaken(String username, String email, String password) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The lambdas below can only capture effectively final locals, so a mutable holder carries
        // the result of the username check into the email callback.
        AtomicBoolean isTaken = new AtomicBoolean(false);
        db.collection("users")
                .whereEqualTo("username", username)
                .limit(1)
                .get()
                .addOnCompleteListener(usernameTask -> {
                    if (usernameTask.isSuccessful()) {
                        if (!usernameTask.getResult().isEmpty()) {
                            isTaken.set(true);
                        }
                        // The email query is started inside the username callback, so the username
                        // result is already recorded in the flag when the email callback reads it.
                        db.collection("users")
                                .whereEqualTo("email", email)
                                .limit(1)
                                .get()
                                .addOnCompleteListener(emailTask -> {
                                    if (emailTask.isSuccessful()) {
                                        if (!emailTask.getResult().isEmpty()) {
                                            isTaken.set(true);
                                        }
                                        // Example: the username is free but the email matches a
                                        // document, so the flag is true and no account is created.
                                        if (isTaken.get()) {
                                            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.username_email_allready_taken), Toast.LENGTH_LONG).show();
                                        } else {
                                            mAuth.createUserWithEmailAndPassword(email, password)
                                                    .addOnCompleteListener(this, createTask -> {
                                                        if (createTask.isSuccessful()) {
                                                            // After a successful create, the new account is the
                                                            // signed-in user; the null check covers the case
                                                            // where no current user is returned.
                                                            FirebaseUser firebaseUser = mAuth.getCurrentUser();
                                                            if (firebaseUser == null) {
                                                                Toast.makeText(this, R.string.authentication_failed, Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                // Using the auth uid as the document id links the
                                                                // profile document to the account that was just
                                                                // created.
                                                                String userId = firebaseUser.getUid();
                                                                Map<String, Object> user = new HashMap<>();
                                                                user.put("username", username);
                                                                user.put("email", email);
                                                                user.put("profileimage", "profile");
                                                                // set writes the whole map to that document id,
                                                                // replacing any fields already stored there.
                                                                db.collection("users").document(userId).set(user)
                                                                        .addOnSuccessListener(documentReference -> startActivity(new Intent(RegisterActivity.this, MainActivity.class)))
                                                                        .addOnFailureListener(e -> Toast.makeText(this, R.string.authentication_failed, Toast.LENGTH_SHORT).show());
                                                            }
                                                        } else {
                                                            Toast.makeText(this, R.string.authentication_failed, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                        }
                                    } else {
                                        Toast.makeText(RegisterActivity.this, R.string.an_error_occurred, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else {
                        Toast.makeText(RegisterActivity.this, R.string.an_error_occurred, Toast.LENGTH_SHORT).show();
                    }
                });
        Log.d("ESAH)", (!isTaken.get()) + " " + (isTaken.get()));


    }


}
