/*
 * Home screen that scans a barcode and checks it with the server, and also links to the web pages
 * and biometric code screens. scanButton and scanButton2 launch the zxing scanner.
 * onActivityResult hands the scanned text to AuthBarcode, whose AsyncTask posts it as "barcode" to
 * the authentication endpoint. A "success" reply opens Success_Next with the scan kind, while any
 * other reply keeps this screen open with a message.
 */
package com.example.imc;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
    private TextView textView1,txtwelcom;
    /**
     * Records which scan button started the scan ("Notice" or "Wed"); AuthBarcode takes it when
     * the scanned code arrives and forwards it as the "check" extra. Each button sets it before
     * initiateScan so the result reflects the right button.
     */
    String check = "Notice";
    ProgressDialog progressDialog;
    Url url = new Url();
    HashMap<String,String> hashMap = new HashMap<>();
    HttpParse httpParse = new HttpParse();
    String finalResult,welcome ;
    private ImageButton btnOthers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        textView1 = findViewById(R.id.textView);
        btnOthers = findViewById(R.id.btnOthers);
        txtwelcom = findViewById(R.id.welcome);
        // Null if the starting intent has no "user_name" extra, in which case the welcome view
        // shows empty text.
        welcome = getIntent().getStringExtra("user_name");
        txtwelcom.setText(welcome);
        // Requests camera access with request code 0 each time the activity is created, before
        // either scan button is used.
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},0);
    }

    public void Others(View view) {
        Intent intents = new Intent(this, Webpages.class);
        startActivity(intents);
    }

    public void scanButton(View view) {
        check = "Notice";
        IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
        integrator.initiateScan();
    }
    public void biometric_button(View v)
    {
        Intent i = new Intent(MainActivity.this,BioCode.class);
        startActivity(i);

    }
    public void scanButton2(View view) {
        check = "Wed";
        IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent i)
    {
        // parseActivityResult returns null for request codes that are not the scanner's, and those
        // results go only to the superclass. Null contents mean the user backed out of the scan.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,resultCode,i);
        if (scanResult != null)
        {
            if (scanResult.getContents() != null)
            {
                this.AuthBarcode(scanResult.getContents());
            }
            else
                textView1.setText("Cancelled");
        }
        super.onActivityResult(requestCode, resultCode, i);
    }

    public void AuthBarcode(String code){
        // The button that started this scan; check may change while the request runs.
        final String scanned = check;
        class AuthBarcodeClass extends AsyncTask<String,Void,String>{
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The last argument makes this dialog cancelable, so the user can dismiss it while
                // the request keeps running.
                progressDialog = ProgressDialog.show(MainActivity.this,"Authentication","Please wait while Authenticating ...",true,true);
            }

            @Override
            protected void onPostExecute(String httpResponseMsg) {
                super.onPostExecute(httpResponseMsg);
                progressDialog.dismiss();
                // Only the word "success", ignoring letter case, passes; finish drops this screen
                // from the back stack before Success_Next opens.
                if (httpResponseMsg.equalsIgnoreCase("success")){
                    finish();
                    Toast.makeText(MainActivity.this,"Authentication successful",Toast.LENGTH_LONG).show();
                    Intent success = new Intent(MainActivity.this,Success_Next.class);
                    success.putExtra("check",scanned);
                    startActivity(success);
                } else if (httpResponseMsg.isEmpty()){
                    Toast.makeText(MainActivity.this, "Unable to connect, check your internet connection and try again", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }else{
                    // Any other non-empty reply is shown to the user as the server's own message.
                    Toast.makeText(MainActivity.this,httpResponseMsg,Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                // The shared hashMap holds one "barcode" entry, overwritten by each scan.
                hashMap.put("barcode",strings[0]);
                finalResult = httpParse.postRequest(hashMap, url.getAuthBarcode());
                return finalResult;
            }
        }
        new AuthBarcodeClass().execute(code);
    }
}
