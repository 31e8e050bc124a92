/*
 * Shows a confirmation screen after an affidavit application, filling a text view with payment and
 * follow-up instructions. The done button and the action bar's up arrow both start MainActivity,
 * but only the up-arrow path also finishes this screen.
 */
package com.example.imc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class sucess_done extends AppCompatActivity {

    Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or the lookups below find no views.
        setContentView(R.layout.activity_sucess_done);

        doneButton = findViewById(R.id.doneButton);

        TextView textView = findViewById(R.id.textView3);
        textView.setText("Affidavit application is successful.\n"+
                " To proceed, take the following steps:\n"+
                "1. Pay N5,000.00 (Five Thousand Naira) only to:\n"+
                "Acct name: Sample Registry Office\n"+
                "Bank: First bank \n"+
                "Acct no: 0000000001 \n"+
                " Bank: Ecobank \n"+
                " Acct no: 0000000002\n"+
                "2. Send payment details using any of these methods:\n"+
                "Phone: +234(0)8000000001 || +234(0)8000000002 || +234(0)8000000003 ||\n"+
                "WhatsApp: +234(0)8000000004|| \n"+
                "Email: admin@sample-office.example ||"+
                "contact@sample-office.example\n"+
                "3. Activate a PIN code to confirm online Notice of marriage,\n"+
                " Certificate of marriage and listing of marriage data @ \n"+
                " www.sample-office.example\n");
        //listening to the action bar and turn back click


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // This path does not call finish, so this screen stays on the back stack beneath
        // MainActivity.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go to home page
                Intent intent =new Intent(sucess_done.this,MainActivity.class);startActivity(intent);

            }
        });

    }
    //action bar close methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // android.R.id.home is the id the framework gives the up arrow enabled in onCreate.
            case android.R.id.home:
                Intent intent = new Intent(sucess_done.this,MainActivity.class);startActivity(intent);
                // Finishing removes this screen, so pressing back from MainActivity does not
                // return here.
                finish();
                return true;
        }
        // Any other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
