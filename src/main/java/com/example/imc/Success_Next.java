package com.example.imc;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Says which scanned document the host server authenticated: "check" is "Notice" for the Notice
 * of marriage, "Wed" for the Certificate of marriage.
 */
public class Success_Next extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_next);
        TextView message = findViewById(R.id.message);
        String document = "Wed".equals(getIntent().getStringExtra("check")) ? "Certificate of marriage" : "Notice of marriage";
        message.setText(document + " authenticated");
    }
}
