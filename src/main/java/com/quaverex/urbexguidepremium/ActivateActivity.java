/*
 * Redeems an activation code. The typed code is looked up as a document id in the Firestore
 * collection activationCodes, and if that document exists, its periodOfValidity (a day count
 * stored as a string) gives an expiry date. The code is then written to activeCodes with its
 * activation time and expiry. Only after that write succeeds is it saved to the activationCode
 * preferences, removed from activationCodes and followed by MainActivity. A failed lookup or write
 * only shows a toast and leaves the user on this screen, which back presses do not leave.
 */
package com.quaverex.urbexguidepremium;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActivateActivity extends AppCompatActivity {

    EditText activationCodeET;
    Button activateBtn;
    TextView noCodeYet;
    FirebaseFirestore db;
    /**
     * Set on each click and read again later by the Firestore callbacks that the click starts.
     */
    String activationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);

        activationCodeET = findViewById(R.id.activation_code);
        activateBtn = findViewById(R.id.activate_btn);
        noCodeYet = findViewById(R.id.no_code_yet);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        noCodeYet.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://activation.example/getActivationCodes"));
            startActivity(browserIntent);
        });

        db = FirebaseFirestore.getInstance();

        activateBtn.setOnClickListener((View v) -> {
            activationCode = activationCodeET.getText().toString().trim();
            if (activationCode.isEmpty()) {
                // an empty document path is not allowed by Firestore
                Toast.makeText(ActivateActivity.this, R.string.invalid_code, Toast.LENGTH_LONG).show();
                return;
            }

            // The code itself is the document id, so the lookup is a single get with no query; a
            // code that names no document still gives a successful task, whose getData() is null.
            DocumentReference documentReference = db.collection("activationCodes").document(activationCode);
            documentReference.get().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    Map<String, Object> map = document.getData();
                    if (map != null) {
                        // valid code
                        String periodOfValidity = (String) map.get("periodOfValidity");
                        assert periodOfValidity != null;
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_YEAR, Integer.parseInt(periodOfValidity)); //number of days to add
                        // The expiry string and the saved preference both parse the same day
                        // count; e.g. periodOfValidity "30" stores 30 and the date 30 days from
                        // today as dd/MM/yyyy.
                        String expireDate = getCalculatedDate("dd/MM/yyyy", Integer.parseInt(periodOfValidity));
                        // code is activated at the current time

                        Map<String, Object> activeCode = new HashMap<>();
                        activeCode.put("code", activationCode);
                        activeCode.put("timeActivatedMillis", System.currentTimeMillis());
                        // Formats today in the device's default locale style, while expireDate
                        // always uses dd/MM/yyyy, so the two strings need not share a format.
                        activeCode.put("dateActivated", DateFormat.getDateInstance().format(new Date()));
                        activeCode.put("periodOfValidity", periodOfValidity);
                        activeCode.put("expireDate", expireDate);

                        // Uses the code as the document id here too, so the active entry is found
                        // by the code alone; set replaces any entry already stored under that id.
                        db.collection("activeCodes").document(activationCode)
                                .set(activeCode)
                                .addOnSuccessListener(result -> {             // Successful. Save it to SharedPreferences and get started.
                                    SharedPreferences sharedPreferences = getSharedPreferences("activationCode", MODE_PRIVATE);
                                    SharedPreferences.Editor myEdit = sharedPreferences.edit();

                                    myEdit.putString("code", activationCode);
                                    myEdit.putInt("periodOfValidity", Integer.parseInt(periodOfValidity));
                                    myEdit.putString("expireDate", expireDate);
                                    myEdit.apply();
                                    // now, delete just uploaded code from activationCodes document (collection)
                                    documentReference.delete();

                                    startActivity(new Intent(ActivateActivity.this, MainActivity.class));
                                }).addOnFailureListener(e -> Toast.makeText(ActivateActivity.this, R.string.an_error_occurred, Toast.LENGTH_SHORT).show());

                    } else {
                        Toast.makeText(ActivateActivity.this, R.string.invalid_code, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ActivateActivity.this, R.string.an_error_occurred, Toast.LENGTH_LONG).show();
                    Log.w("TAG", "Error getting documents.", task.getException());
                }
            });
        });
    }

    /**
     * Adds the days to the current moment and formats the result. Adding to DAY_OF_YEAR carries
     * into months and years, so 10 days from the 25th lands in the next month, and a negative
     * count goes backwards.
     */
    public static String getCalculatedDate(String dateFormat, int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(dateFormat);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return s.format(new Date(cal.getTimeInMillis()));
    }

    @Override
    public void onBackPressed() {
        // Instead of leaving, back starts another ActivateActivity on top, so the user cannot move
        // away from activation this way.
        Intent toActivate = new Intent(ActivateActivity.this, ActivateActivity.class);
        startActivity(toActivate);
    }
}
