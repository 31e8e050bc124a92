/*
 * Takes a registration code typed on screen, posts it to the server's confirm-code endpoint in the
 * background, and on a usable reply opens the fingerprint screen with that reply. The click
 * listener set in onCreate calls AuthCode. AuthCode's AsyncTask shows a progress dialog, sends the
 * request off the main thread in doInBackground, then branches on the reply text in onPostExecute.
 * The hashMap and finalResult fields are shared by every request this screen sends.
 */
package com.example.imc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public class BioCode extends AppCompatActivity {

    Button btncheck;
    ProgressDialog progressDialog;
    Url url = new Url();
    TextView codebio;
    String finalResult ;
    /**
     * Reused for every request; its single "code" key is overwritten each time, so only the latest
     * code is sent.
     */
    HashMap<String,String> hashMap = new HashMap<>();
    HttpParse httpParse = new HttpParse();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bio_code);
        codebio = findViewById(R.id.txtcodebio);

        btncheck = findViewById(R.id.btnenter);
        btncheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AuthCode(codebio.getText().toString());
            }
        });
    }
    public void AuthCode(String code){
        class AuthCodeClass extends AsyncTask<String,Void,String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The last two arguments make the dialog indeterminate and not cancelable, so it
                // stays up until onPostExecute dismisses it.
                progressDialog = ProgressDialog.show(BioCode.this, "Contacting your host server...", "Please wait while Authenticating ...", true, false);
            }
            @Override
            protected void onPostExecute(String httpResponseMsg) {
                super.onPostExecute(httpResponseMsg);
                progressDialog.dismiss();
                // Any reply other than an empty string or "failed" (in any letter case) counts as
                // success and is passed on whole as "jsonData". finish comes first so this screen
                // leaves the back stack.
                if (!httpResponseMsg.equalsIgnoreCase("failed") && !httpResponseMsg.isEmpty()){
                    finish();
                    Toast.makeText(BioCode.this, "Welcome to E-Marriage Biometric Registration", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(BioCode.this, fingerprint.class);
                    intent.putExtra("jsonData", httpResponseMsg);
                    startActivity(intent);
                }else if (httpResponseMsg.isEmpty()){
                    Toast.makeText(BioCode.this, "Unable to connect, check your internet connection and try again", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }else if (httpResponseMsg.equalsIgnoreCase("failed")){
                    Toast.makeText(BioCode.this, "Invalid Reg Code or unconfirmed registration code.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
            @Override
            protected String doInBackground(String... strings) {
                hashMap.put("code",strings[0]);
                finalResult = httpParse.postRequest(hashMap, url.confirmCode());
                return finalResult;
            }
        }
        new AuthCodeClass().execute(code);
    }
}
