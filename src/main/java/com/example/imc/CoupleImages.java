/*
 * Shows the husband and wife photo layout and keeps the "Result_id" extra from the starting
 * intent. Its onCreate binds the two browse buttons and two image views but attaches no listeners
 * to them.
 */
package com.example.imc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class CoupleImages extends AppCompatActivity {

    String idx;
    private Button hbuttonChoose;
    private ImageView himageView;
    Bitmap bitmap;
    private Button wbuttonChoose;
    private ImageView wimageView;
    private Button save;
    Intent intent,wintent;
    ProgressDialog progressDialog;
    private Button hBioScan, wBioScan;
    boolean check = true;
    public static final int RequestPermissionCode = 1;
    Url utls = new Url();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couple_images);
        // Null when the starting intent has no "Result_id" extra. The views are looked up after
        // setContentView, which must run first for findViewById to find them.
        idx = getIntent().getStringExtra("Result_id");
        // Initialising widget objects
        hbuttonChoose = findViewById(R.id.browse);
        wbuttonChoose = findViewById(R.id.wifeBrowse);
        himageView = findViewById(R.id.husbandImage);
        wimageView = findViewById(R.id.wifeImage);
    }
}
