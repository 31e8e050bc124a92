/*
 * Captures a photo of each spouse with the camera app and uploads both, with a record id, to the
 * server's image endpoint. Each capture button sets the spouse flag and launches
 * ACTION_IMAGE_CAPTURE with request code 7. onActivityResult then uses that flag to pick which
 * bitmap and image view receive the returned picture. The save button calls
 * ImageUploadToServerFunction, which encodes both bitmaps and posts them from an AsyncTask; a
 * ten-character reply leads to the success screen. Camera permission is requested from onCreate.
 */
package com.example.imc;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class CouplesPhoto extends AppCompatActivity {

    /**
     * The record id from the "Result_id" extra, sent as "id" along with the photos.
     */
    String idx;
    private Button hbuttonChoose;
    private ImageView himageView;
    Bitmap bitmap;
    private Button wbuttonChoose;
    private ImageView wimageView;
    Bitmap bitmap1;
    private Button save;
    Intent intent,wintent;
    ProgressDialog progressDialog;
    private Button hBioScan, wBioScan;
    boolean check = true;
    public static final int RequestPermissionCode = 1;
    Url utls = new Url();
    /**
     * Set to 0 while the husband's photo is being taken and 1 for the wife's. Both buttons share
     * request code 7, so this flag alone tells onActivityResult where the result belongs.
     */
    private int spouse=0;
    HttpParse httpParse = new HttpParse();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couples_photo);
        idx = getIntent().getStringExtra("Result_id");
        // Initialising widget objects
        hbuttonChoose = findViewById(R.id.browse);
        wbuttonChoose = findViewById(R.id.wifeBrowse);
        himageView = findViewById(R.id.husbandImage);
        wimageView = findViewById(R.id.wifeImage);
        save = findViewById(R.id.uploadButoon);
        //Runtime Permission
        EnableRuntimePermissionToAccessCamera();
        hbuttonChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spouse = 0;
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 7);
            }
        });

        wbuttonChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spouse = 1;
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 7);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageUploadToServerFunction();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns a result other than RESULT_OK and leaves the current bitmap
        // unchanged.
        if(requestCode == 7 && resultCode == Activity.RESULT_OK){

            if (spouse == 0){
                // Without EXTRA_OUTPUT the camera app returns only a small thumbnail Bitmap under
                // the "data" extra, and that thumbnail is what gets uploaded.
                bitmap = (Bitmap) data.getExtras().get("data");
                himageView.setImageBitmap(bitmap);
            }else{
                bitmap1 = (Bitmap) data.getExtras().get("data");
                wimageView.setImageBitmap(bitmap1);
            }

        }
    }

    // Runtime CAMERA permission request.
    public void EnableRuntimePermissionToAccessCamera(){

        // This returns true only after the user has denied the permission before. In that case
        // only a toast is shown and no new request is made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
        {
            Toast.makeText(CouplesPhoto.this,"CAMERA permission allows us to Access CAMERA app", Toast.LENGTH_LONG).show();
        }else {
            ActivityCompat.requestPermissions(CouplesPhoto.this,new String[]{
                    Manifest.permission.CAMERA}, RequestPermissionCode);
        }
    }

    // Upload image function
    public void ImageUploadToServerFunction(){

        ByteArrayOutputStream byteArrayOutputStreamObject ;
        ByteArrayOutputStream byteArrayOutputStreamObjects ;

        byteArrayOutputStreamObject = new ByteArrayOutputStream();
        byteArrayOutputStreamObjects = new ByteArrayOutputStream();

        // bitmap and bitmap1 stay unset until onActivityResult fills them, so nothing is uploaded
        // before both photos are taken. Quality 100 is the highest JPEG setting.
        if (bitmap == null || bitmap1 == null) {
            Toast.makeText(CouplesPhoto.this, "Please take both photos before uploading", Toast.LENGTH_LONG).show();
            return;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStreamObject);
        bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStreamObjects);

        byte[] byteArrayVar = byteArrayOutputStreamObject.toByteArray();
        byte[] byteArrayVars = byteArrayOutputStreamObjects.toByteArray();

        // Base64.DEFAULT breaks the output into lines of 76 characters; the server receives these
        // strings as the hus_photo and w_photo fields.
        final String ConvertImage = Base64.encodeToString(byteArrayVar, Base64.DEFAULT);
        final String ConvertImage1 = Base64.encodeToString(byteArrayVars, Base64.DEFAULT);

        class AsyncTaskUploadClass extends AsyncTask<Void,Void,String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Not indeterminate and not cancelable, so the dialog stays until onPostExecute
                // dismisses it.
                progressDialog = ProgressDialog.show(CouplesPhoto.this,"Image is Uploading","Please Wait...",false,false);
            }
            @Override
            protected void onPostExecute(String string1) {
                super.onPostExecute(string1);
                progressDialog.dismiss();
                // The checks run in order. An empty reply means no connection, and "failed" in any
                // letter case is shown as is. A reply of exactly ten characters is taken as the
                // registration code, and anything longer or shorter is shown as a message.
                if (string1.isEmpty()){
                    Toast.makeText(CouplesPhoto.this, "Unable to connect, check your internet connection and try again", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }else if (string1.equalsIgnoreCase("failed")){
                    Toast.makeText(CouplesPhoto.this, string1, Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }else if (string1.length() == 10){
                    // finish keeps this screen off the back stack, both image views are cleared,
                    // and the ten-character reply is shown and passed to sucess_done as the "Code"
                    // extra.
                    finish();
                    himageView.setImageResource(android.R.color.transparent);
                    wimageView.setImageResource(android.R.color.transparent);
                    Toast.makeText(CouplesPhoto.this, string1, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(CouplesPhoto.this, sucess_done.class);
                    intent.putExtra("Code",string1);
                    startActivity(intent);
                }else{
                    Toast.makeText(CouplesPhoto.this, string1, Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            protected String doInBackground(Void... params) {

                // A fresh map for each upload, so no field from an earlier request is carried
                // over.
                HashMap<String,String> HashMapParams = new HashMap<>();
                HashMapParams.put("id",idx);
                HashMapParams.put("hus_photo",ConvertImage);
                HashMapParams.put("w_photo",ConvertImage1);

                return httpParse.postRequest(HashMapParams,utls.uploadImage());
            }
        }
        new AsyncTaskUploadClass().execute();
    }

    @Override
    public void onRequestPermissionsResult(int RC, String per[], int[] PResult) {

        // Only RequestPermissionCode is handled. PResult[0] is the CAMERA result because that is
        // the single permission requested, and an empty array, as when the request is interrupted,
        // falls to the denied branch.
        switch (RC) {

            case RequestPermissionCode:

                if (PResult.length > 0 && PResult[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(CouplesPhoto.this,"Permission Granted, Now your application can access CAMERA.", Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(CouplesPhoto.this,"Permission Canceled, Now your application cannot access CAMERA.", Toast.LENGTH_LONG).show();

                }
                break;
        }
    }

}
