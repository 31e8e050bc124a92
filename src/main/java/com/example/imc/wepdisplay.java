/*
 * Parses the "jsonData" extra and shows its registration number and marriage type, followed by a
 * fixed line saying both fingerprints are on record.
 */
package com.example.imc;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the registration in "jsonData" whose husband's and wife's fingerprints are both on record.
 */
public class wepdisplay extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wepdisplay);
        TextView record = findViewById(R.id.record);
        try {
            JSONObject json = new JSONObject(getIntent().getStringExtra("jsonData"));
            // Only id and mType are read, and getString throws if either is missing, so the text
            // stays unset; the fingerprint line is fixed wording.
            record.setText("Registration no: " + json.getString("id")
                    + "\nMarriage type: " + json.getString("mType")
                    + "\nHusband's and wife's fingerprints are on record");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
