/*
 * Opens a screen holding one WebView and loads the registry's site into it as soon as the screen
 * is created.
 */
package com.example.imc;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the registry's web site.
 */
public class Webpages extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webpages);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl("https://www.sample-office.example");
    }
}
