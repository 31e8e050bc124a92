/*
 * Parses the "jsonData" extra as a JSON object and writes its id, marriage type and code into one
 * text view as a certificate.
 */
package com.example.imc;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the certificate data of the registration record in "jsonData".
 */
public class WeddingCertificate extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_certificate);
        TextView certificate = findViewById(R.id.certificate);
        try {
            JSONObject json = new JSONObject(getIntent().getStringExtra("jsonData"));
            // getString throws when id or mType is absent, which leaves the text unset, while
            // optString gives "" for a missing code.
            certificate.setText("Certificate of marriage\nRegistration no: " + json.getString("id")
                    + "\nMarriage type: " + json.getString("mType")
                    + "\nRegistration code: " + json.optString("code"));
        } catch (JSONException e) {
            // A parse failure is only printed.
            e.printStackTrace();
        }
    }
}
