/*
 * Sends a typed registration code to the server's confirm-code endpoint and, when the reply is
 * neither empty nor "failed", opens the wedding certificate screen with the reply as "jsonData".
 * ConfirmButton reads the text field and calls AuthCode. AuthCode's AsyncTask shows a
 * non-cancelable dialog, posts the code in doInBackground and branches on the reply in
 * onPostExecute.
 */
package com.example.imc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public class ConfirmCode extends AppCompatActivity {
    ProgressDialog progressDialog;
    private TextView textView1;
    Url url = new Url();
    HashMap<String,String> hashMap = new HashMap<>();
    HttpParse httpParse = new HttpParse();
    String finalResult ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_code);
        textView1 = findViewById(R.id.txtCode);
    }

    /**
     * Has the public void (View) signature Android requires for a handler named in a layout's
     * onClick attribute; no listener is attached in code.
     */
    public void ConfirmButton(View view) {
        AuthCode(textView1.getText().toString());
    }
    public void AuthCode(String code){
        class AuthCodeClass extends AsyncTask<String,Void,String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(ConfirmCode.this, "Contacting your host server...", "Please wait while Authenticating ...", true, false);
            }
            @Override
            protected void onPostExecute(String httpResponseMsg) {
                super.onPostExecute(httpResponseMsg);
                progressDialog.dismiss();
                // Every reply that is neither empty nor "failed" succeeds here. The final else is
                // therefore reached only by "failed" in any letter case, which is reported as
                // unpaid or invalid.
                if (!httpResponseMsg.equalsIgnoreCase("failed") && !httpResponseMsg.isEmpty()){
                    finish();
                    Toast.makeText(ConfirmCode.this, "E-Marriage", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ConfirmCode.this, WeddingCertificate.class);
                    intent.putExtra("jsonData", httpResponseMsg);
                    startActivity(intent);
                }else if (httpResponseMsg.isEmpty()){
                    Toast.makeText(ConfirmCode.this, "Unable to connect, check your internet connection and try again", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }else{
                    Toast.makeText(ConfirmCode.this, "Either your payment is not yet confirmed or Invalid Reg Code.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
            @Override
            protected String doInBackground(String... strings) {
                // The shared hashMap keeps a single "code" entry that each request overwrites.
                hashMap.put("code",strings[0]);
                finalResult = httpParse.postRequest(hashMap, url.confirmCode());

                return finalResult;
            }
        }
        new AuthCodeClass().execute(code);
    }

}
