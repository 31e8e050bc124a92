/*
 * Drives a USB fingerprint reader to capture a spouse's fingerprint, turn it into a template,
 * compare it with templates the server returns, and upload the image and template. Opening the
 * reader runs on a worker thread. It first tries a direct open; if that fails it asks for USB
 * permission and opens by file descriptor, reporting through m_fEvent. Each capture mode is a
 * Runnable that polls the reader on the main thread through objHandler_fp and re-posts itself
 * until it succeeds, fails, passes 10 seconds or sees its cancel flag. Shared fields carry state
 * between steps: charvalue holds the last template as hex, searchfp the last search response and
 * isHusband the spouse being captured.
 */
package com.example.imc;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.zazjni.ZAZJni;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.za.finger.ZA_finger;
import com.za.finger.ZAandroid;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All reader calls go through the single zaAndroid instance with DEV_ADDR. None of the capture
 * buttons opens the device, so each assumes the open button has already run OpenDev.
 */
public class fingerprint extends AppCompatActivity {

    private Button btnopen,btngetimg,btnsearch,btnhusband,btnwife,btneroll,btnupchar,btnequit;
    Button btnclose;
    private ImageView mFingerprintIv;
    private ImageView wife_finger;
    private TextView mtvMessage;
    /**
     * Hex text of the last template read from the reader, two uppercase digits per byte. It is
     * empty before the first capture, and both the upload and the search requests send it.
     */
    private String charvalue="";
    /**
     * Holds the body of the last search response. searchServerFunction overwrites it only when a
     * response arrives, so right after a button press it still holds the previous press's answer.
     */
    private String searchfp="failed";
    String mType="";
    /**
     * Set by the husband and wife buttons. It picks the request keys and the match list that
     * fperollTasks fills.
     */
    private boolean isHusband=true;
    /**
     * Cancel flags, one per capture loop. setflag(true) raises them all and each button then
     * lowers only its own, so starting one loop makes any other running loop stop at its next
     * poll.
     */
    private boolean fpflag = false;
    private boolean fpcharflag = false;
    private boolean fpmatchflag = false;
    private boolean fperoll = false;
    private boolean fpsearch = false;
    /**
     * Set after a successful enrolment capture. While it is set, a detected image only prompts the
     * user to lift the finger. Only erollfp and a poll returning 2 or -2 clear it.
     */
    private boolean isfpon = false;
    /**
     * Set when any server template scores above 40 for the current capture, and cleared once that
     * outcome has been handled.
     */
    private boolean exist=false;
    /**
     * Start and latest poll times of the current capture step. Each loop gives up once ssend minus
     * ssart exceeds 10000 ms. ssart is reset whenever a step is retried or advanced, so the limit
     * applies per step, not per run.
     */
    long ssart= System.currentTimeMillis();
    long ssend = System.currentTimeMillis();
    /**
     * Counts -2 results during one run, whether or not they are consecutive. The third one ends
     * the loop. The start methods reset it.
     */
    private int testcount = 0;
    /**
     * Created in onCreate on the main thread, so every capture Runnable and every reader call it
     * makes runs on the UI thread.
     */
    private Handler objHandler_fp;
    private Handler objHandler_3;
    private ZAandroid zaAndroid = new ZAandroid();
    private ZAZJni zaz = new ZAZJni();
    /**
     * The reader buffer that the next ZAZGenChar fills. erollfp and searchfp set it to 1, and
     * enrolment advances it after each capture.
     */
    private int fpcharbuf = 1;
    private byte[] pTempletbase = new byte[2304];
    private int IMG_SIZE = 0;
    private String TAG = "E-MARRIAGE BIOMETRIC";
    /**
     * As an int, 0xffffffff is -1. The same address is passed to every reader call.
     */
    private int DEV_ADDR = 0xffffffff;
    private byte[] pPassword = {0,0,0,0};
    /**
     * 1 while the direct open is being tried. OpenDev sets it to 0 when that open fails and
     * switches to the USB permission path.
     */
    private int rootqx=1;
    /**
     * Device type, port and baud arguments for ZAZOpenDevice. onCreate sets defiCom to 6,
     * replacing the 4 given here.
     */
    private int defDeviceType=12;
    private int defiCom=4;
    private int defiBaud=6;

    /**
     * false here and not changed elsewhere in this class. So fperollTasks always shows the
     * captured image, and fpcharTasks and fpsearchTasks never do.
     */
    private boolean isshowbmp = false;
    Bitmap bitmap,bitmap1;
    Bitmap bmpDefaultPic;
    /**
     * Slot in which ZAZStoreChar stores the next enrolled template. It increments after each
     * store, and the equit button resets it to 0.
     */
    private int iPageID=0;
    Context context;

    /**
     * fpcharlen is the template size in bytes used by fpcharTasks. fpchcount is the number of
     * captures enrolment merges: buffers 1 to fpchcount are filled before ZAZRegModule runs.
     */
    private int fpcharlen=512;
    private int fpchcount=2;
    /**
     * ids is the record id sent with every upload. jsonData is the raw extra received from the
     * previous screen.
     */
    private String ids;
    private String jsonData;
    Button btn;
    Url utls=new Url();
    HttpParse httpParse = new HttpParse();
    ProgressDialog progressDialog;

    /**
     * Server templates that scored above 40 against the latest capture, duplicates included. Each
     * spouse-button press recreates the list empty, and it is passed comma-joined to listall.
     */
    private List<String> husband_char;
    private List<String> wife_char;


    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Message codes for m_fEvent, sent from OpenDev's worker thread.
     */
    public static final int opensuccess = 101;
    public final static int openfail = 0x66;
    public final static int usbfail = 0x67;

    /**
     * Constructed along with the activity on the main thread, so handleMessage runs there and may
     * update mtvMessage. Only msg.what is read, and any other code is ignored.
     */
    private final Handler m_fEvent = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            String temp="";
            switch(what)
            {
                case opensuccess:
                    temp=getResources().getString(R.string.opensuccess_str);
                    mtvMessage.setText(temp);
                    break;
                case openfail:
                    temp=getResources().getString(R.string.openfail_str);
                    mtvMessage.setText(temp);
                    break;
                case usbfail:
                    temp=getResources().getString(R.string.usbfail_str);
                    mtvMessage.setText(temp);
                    break;
            }
        }

    };

    /**
     * Appends a comma after every element, including the last. ["A1","B2"] gives "A1,B2,", and an
     * empty list gives an empty string.
     */
    private String list2String(List<String> list){
        StringBuilder sb = new StringBuilder();
        for(String s :list){
            sb.append(s);
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Blocks the calling thread. When called from the button handlers, that is the UI thread. An
     * interruption is printed and ends the sleep early.
     */
    private void Sleep(int times)
    {
        try {
            Thread.sleep(times);
        }
        catch(InterruptedException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the context field, which onCreate sets, so it only works after onCreate.
     */
    private void showToast(String tempd)
    {
        Toast.makeText(context, tempd,
        Toast.LENGTH_SHORT).show();
    }


    /*
    *Back button go to home screen
    * */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Home starts MainActivity and finishes this screen, instead of just popping back.
        switch( item.getItemId() ) {

            case android.R.id.home:
                Intent intent=new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected( item );
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);

        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow that onOptionsItemSelected handles as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        mtvMessage=this.findViewById(R.id.textView2);
        mFingerprintIv = this.findViewById(R.id.imageView1);
        btnopen=this.findViewById(R.id.btnopen);
        btnclose=this.findViewById(R.id.btnclose);
        btnhusband=this.findViewById(R.id.btnhusband);
        btngetimg=this.findViewById(R.id.btngetimg);
        btneroll=this.findViewById(R.id.btneroll);
        btnsearch=this.findViewById(R.id.btnsearch);
        btnequit=this.findViewById(R.id.btnequit);
        btnupchar=this.findViewById(R.id.btnupchar);
        btnwife=this.findViewById(R.id.btnwife);
        btnOnClick();

        // These three buttons keep their listeners but are hidden. On this screen only open,
        // close, get image, husband, wife and equit can be tapped.
        btneroll.setVisibility(View.GONE);
        btnsearch.setVisibility(View.GONE);
        btnupchar.setVisibility(View.GONE);

        objHandler_fp = new Handler();

        context=this;
        rootqx = 1;
        defDeviceType=12;
        // Replaces the field's 4, so both open attempts in OpenDev use port 6.
        defiCom=6;

        /*
        * Get Passed variables from previous activity and add to the new page
        * */
        Intent intent = getIntent();
        // jsonData must be a JSON object with id, mType, husband_char and wife_char. A missing key
        // throws JSONException, which is caught below. Every read after the failing key is
        // skipped: for example, without mType both spouse buttons stay enabled and mType stays "".
        jsonData =intent.getStringExtra("jsonData");

        try {
            JSONObject json = new JSONObject(jsonData);
            ids=json.getString("id");
            mType=json.getString("mType");

            // A template already on record is not captured again, so its button is disabled.
            if(!json.getString("husband_char").isEmpty()){
                btnhusband.setEnabled(false);
            }

            if(!json.getString("wife_char").isEmpty()){
                btnwife.setEnabled(false);
            }

            // When both templates are already on record, wepdisplay opens with the same jsonData.
            // This screen is not finished, so it stays on the back stack.
            if(!json.getString("husband_char").isEmpty() && !json.getString("wife_char").isEmpty()){
                Intent intent1=new Intent(this, wepdisplay.class);
                intent1.putExtra("jsonData", jsonData);
                startActivity(intent1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * Method that uploads finger print to server
    * */

    public void ImageUploadToServerFunction(){
        // Requires mFingerprintIv to hold a BitmapDrawable, which means a capture loop must
        // already have shown an image. The JPEG is encoded here on the calling thread before the
        // task starts, so the request carries the image displayed at call time.
        ByteArrayOutputStream byteArrayOutputStreamObject;
        byteArrayOutputStreamObject = new ByteArrayOutputStream();

        // Converting bitmap image to jpeg format, so by default image will upload in jpeg format.
        bitmap = ((BitmapDrawable)mFingerprintIv.getDrawable()).getBitmap();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStreamObject);

        byte[] byteArrayVar = byteArrayOutputStreamObject.toByteArray();

        // Base64.DEFAULT wraps the output with line breaks. The server receives the text in that
        // form.
        final String ConvertImage = Base64.encodeToString(byteArrayVar, Base64.DEFAULT);

        class AsyncTaskUploadClass extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog cannot be cancelled by the user, so it stays up until onPostExecute
                // dismisses it.
                progressDialog = ProgressDialog.show(fingerprint.this, "Fingerprint is Uploading", "Please Wait...", false, false);
            }

            @Override
            protected void onPostExecute(String string1) {

                super.onPostExecute(string1);

                // Dismiss the progress dialog
                progressDialog.dismiss();

                // Four outcomes: an empty body means no connection, the words "failed" and
                // "success" are shown as they are, and anything else gets a generic error toast.
                if (string1.isEmpty()){

                    Toast.makeText(fingerprint.this, "Unable to connect, please try again", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
                else if (string1.equalsIgnoreCase("failed")){

                    Toast.makeText(fingerprint.this, string1, Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
                else if (string1.equalsIgnoreCase("success")){

                    Toast.makeText(fingerprint.this, string1, Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(fingerprint.this, "Unable to upload fingerprint,something went wrong ...", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            protected String doInBackground(Void... params) {

                // Runs on a worker thread and reads isHusband and charvalue when it runs. Husband
                // uploads use husband=1 with hfinger and husband_char; wife uploads use husband=0
                // with wfinger and wife_char.
                HashMap<String,String> HashMapParams = new HashMap<String,String>();

                HashMapParams.put("id", ids);

                if(isHusband){
                    HashMapParams.put("husband", "1");
                    HashMapParams.put("hfinger", ConvertImage);
                    HashMapParams.put("husband_char", charvalue);

                }else{
                    HashMapParams.put("husband", "0");
                    HashMapParams.put("wfinger", ConvertImage);
                    HashMapParams.put("wife_char", charvalue);
                }

                return httpParse.postRequest(HashMapParams, utls.uploadFingerprint());
            }
        }
        new AsyncTaskUploadClass().execute();

    }

    /*
    * Method that searches Finger print in the server
    * */
    public void searchServerFunction(){

        // Posts the current charvalue as charfind. At a spouse-button press, that is the template
        // the previous capture left, or an empty string before any capture. The answer lands in
        // searchfp for fperollTasks to parse.
        class AsyncTaskUploadsClass extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String string1) {

                super.onPostExecute(string1);

                // An empty answer is stored as well. Empty searchfp makes fperollTasks take its
                // enrolment branch instead of the matching branch.
                if (string1.isEmpty()){

                    searchfp=string1;
                    Toast.makeText(fingerprint.this, "Unable to connect to server or no record found, please try again", Toast.LENGTH_LONG).show();
                }
                else {
                    searchfp=string1;
                }
            }

            @Override
            protected String doInBackground(Void... params) {

                HashMap<String,String> HashMapParams = new HashMap<String,String>();

                if(isHusband){
                    HashMapParams.put("husband", "1");
                    HashMapParams.put("charfind", charvalue);
                }else{
                    HashMapParams.put("husband", "0");
                    HashMapParams.put("charfind", charvalue);
                }



                return httpParse.postRequest(HashMapParams, utls.searchfp());
            }
        }
        new AsyncTaskUploadsClass().execute();

    }



    private void btnOnClick(){

        /*
        * Method to pick finger print device via cabel-usb
        * */
        btnopen.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){

                showToast("open");
                // OpenDev sleeps for a second and can wait about 20 seconds for a permission
                // answer, so it runs on its own thread. The value 3 marks an open in progress
                // until OpenDev's permission path overwrites it.
                Runnable r = new Runnable() {
                    public void run() {

                        isusbfinshed = 3;
                        ZA_finger fppower = new ZA_finger();
                        Sleep(1000);
                        OpenDev();

                    }
                };
                Thread idThread = new Thread(r);
                idThread.start();

            }
        });

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloseDev();
            }
        });

        btngetimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels every loop, re-arms only fpTasks, then starts the search request and the
                // image loop side by side.
                setflag(true);
                fpflag = false;
                searchServerFunction();
                readsfpimg();

            }
        });

        btnhusband.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fresh match list and spouse choice first, then all loops are cancelled and only
                // enrolment is re-armed. The search request is sent before the first poll, and its
                // answer arrives asynchronously.
                isHusband=true;
                husband_char = new ArrayList<String>();
                setflag(true);
                Sleep(500);
                fperoll = false;
                searchServerFunction();
                erollfp();

            }
        });

        btnequit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setflag(true);
                int nRet;
                // A nonzero result stops here with a communication error and leaves iPageID
                // untouched.
                nRet = zaAndroid.ZAZEmpty(DEV_ADDR);
                if (nRet != 0) {
                    mtvMessage.setText(getResources().getString(R.string.Communicationerr_str));
                    return;
                }

                String temp = getResources().getString(R.string.equitsuccess_str) + "\r\n";
                // After a zero result, stored-template numbering restarts at slot 0.
                iPageID = 0;
                mtvMessage.setText(temp);




            }
        });

        btneroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setflag(true);
                Sleep(500);
                fperoll = false;
                erollfp();

            }
        });

        btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setflag(true);
                Sleep(500);
                fpsearch = false;
                searchfp();

            }
        });

        btnupchar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads buffer 1 into a 512-byte array. Only on success is the elapsed time shown.
                // The template itself is not kept.
                byte[] pTemplet = new byte[512];
                int[] iTempletLength = new int[1];
                int nRet;
                ssart= System.currentTimeMillis();

                nRet = zaAndroid.ZAZUpChar(DEV_ADDR, 1, pTemplet, iTempletLength);

                ssend= System.currentTimeMillis();

                long timecount=ssend-ssart;
                if (nRet==0)
                {
                    String temp= getResources().getString(R.string.upcharsuccess_str)+timecount;

                    mtvMessage.setText(temp);
                }

            }
        });

        btnwife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence as the husband button, with matches collected in wife_char.
                isHusband=false;
                wife_char = new ArrayList<String>();
                setflag(true);
                Sleep(500);
                fperoll = false;
                searchServerFunction();
                erollfp();
            }
        });
    }


    /**
     * Runs on a worker thread. It tries ZAZOpenDevice with descriptor -1 after
     * LongDunD8800_CheckEuq. If that open returns nonzero, it requests USB permission, waits for
     * the answer and opens with the file descriptor from OpenDeviceInterfaces. The final status
     * picks the message sent to m_fEvent.
     */
    private void OpenDev() {

        int status;
        Log.i(TAG, "start Opendev");

        rootqx = 1;

        Log.i(TAG, "use by root ");

        LongDunD8800_CheckEuq();
        // The direct attempt passes device type 12 as a literal, not defDeviceType.
        status = zaAndroid.ZAZOpenDevice(-1, 12, defiCom, defiBaud, 0, 0);
        Log.i(TAG, "status =  " + status + "  (1:success other：error)");

        if (status == 0) {
            // status is replaced by the password check's result, so a failed check reports
            // openfail even though the open itself returned 0.
            status = zaAndroid.ZAZVfyPwd(DEV_ADDR, pPassword);
            zaAndroid.ZAZSetImageSize(IMG_SIZE);

        }
        else rootqx = 0;


        if (rootqx == 0){
            Log.i(TAG, "use by not root ");
            // Clearing device makes WaitForInterfaces wait for a fresh answer from mUsbReceiver.
            device = null;
            isusbfinshed = 0;
            defDeviceType=12;
            int usbfd;

        /*  Enumerate USB devices  */
            isusbfinshed = getrwusbdevices();

            // getrwusbdevices returns 1 once permission is requested and 2 when no reader matches.
            // A 2 makes WaitForInterfaces return false after its first 10 ms sleep.
            Log.i(TAG, "waiting user put root ");
            if (WaitForInterfaces() == false) {
                Message message = m_fEvent.obtainMessage(usbfail, R.id.btnopen, 0);
                m_fEvent.sendMessage(message);
                return;
            }
            // Obtain the USB device file descriptor
            usbfd = OpenDeviceInterfaces();
            // -1 covers no device, a failed open or claim, and an interface without endpoints.
            if (usbfd == -1) {
                Message message = m_fEvent.obtainMessage(usbfail, R.id.btnopen, 0);
                m_fEvent.sendMessage(message);
                return;
            }
            Log.e(TAG, "open fd: " + usbfd);
            // defDeviceType was just set to 12, so this call uses type 12 as well.
            status = zaAndroid.ZAZOpenDevice(usbfd, defDeviceType, defiCom, defiBaud, 0, 0);
            Log.e("ZAZOpenDeviceEx", "" + defDeviceType + "  " + defiCom + "   " + defiBaud + "  status " + status);

            if (status == 0) {
                status = zaAndroid.ZAZVfyPwd(DEV_ADDR, pPassword);
                zaAndroid.ZAZSetImageSize(IMG_SIZE);
            }
        }
        Log.e(TAG, " open status: " + status);
        if (status == 0) {
            Message message = m_fEvent.obtainMessage(opensuccess, R.id.btnopen, 0);
            m_fEvent.sendMessage(message);
        }

        else {
            Message message = m_fEvent.obtainMessage(openfail, R.id.btnopen, 0);
            m_fEvent.sendMessage(message);

            // After a failure the type advances around a fixed cycle: 2 to 5, 5 to 12, 12 to 15,
            // and any other value to 2. For example, a failed 12 becomes 15.
            if ( defDeviceType == 2) { defDeviceType = 5; }
            else if (defDeviceType == 5) { defDeviceType = 12; }
            else if (defDeviceType == 12) { defDeviceType = 15; }
            else { defDeviceType = 2; }
        }

    }

    /**
     * Closes the device and the USB connection it was opened on, then powers the reader off.
     */
    private void CloseDev() {

        showToast("The Device closed");
        int status;
        // The library is closed first, then the USB connection from OpenDeviceInterfaces, then
        // power is switched off. connection is set to null so a second close skips it.
        status = zaAndroid.ZAZCloseDeviceEx();
        if (connection != null) { connection.close(); connection = null; }
        ZA_finger fppower = new ZA_finger();
        fppower.finger_power_off();
        Log.e(TAG, " close status: " + status);
        mtvMessage.setText("The Device closed");
    }

    /**
     * Single-image loop. On a zero result it reads the raw image, has the library write it as a
     * BMP file in the app's files directory, shows it and stops. Codes 2 and 3 re-post after 100
     * ms, -2 re-posts after 10 ms until its third occurrence, and any other code ends with a
     * communication error.
     */
    private Runnable fpTasks = new Runnable() {
        public void run() {

            int nRet;
            String temp = "";
            long startes = System.currentTimeMillis();
            ssend= System.currentTimeMillis();

            //  Timeout of 10 seconds  //
            nRet = (int) (ssend - ssart);
            // Elapsed time since ssart, cast to int. Readings of 10001 ms or more end the loop
            // with a timeout message.
            if(nRet > 10000)
            {
                temp = getResources().getString(R.string.readfptimeout_str)+"\r\n";
                mtvMessage.setText(temp);
                return;
            }


            if(fpflag == true)
            {
                temp = getResources().getString(R.string.stopgetimage_str)+"\r\n";
                mtvMessage.setText(temp);
                return;
            }
            startes = System.currentTimeMillis();
            nRet = zaAndroid.ZAZGetImage(DEV_ADDR);
            long timecount=System.currentTimeMillis()-startes;
            // Only the zero-result branch keeps this text. The other branches replace temp.
            temp = temp + getResources().getString(R.string.getimagesuccess_str) + ", Time Count:"+timecount+"ms\r\n";
            startes = System.currentTimeMillis();
            if (nRet==0)
            {
                testcount=0;
                byte[] Image = new byte[92160];
                nRet = zaAndroid.ZAZUpImage(DEV_ADDR, Image, new int[2]);
                timecount=System.currentTimeMillis()-startes;
                temp = temp + getResources().getString(R.string.upimagesuccess_str) + ",Time count :"+timecount+"ms\r\n";

                mtvMessage.setText(temp);

                File f = getFilesDir();
                // Every capture mode writes this same file name, so each capture overwrites the
                // previous one.
                String fullFileName = f.toString() + "/imcFinger.bmp";
                zaAndroid.ZAZImgData2BMP(Image, fullFileName);

                bmpDefaultPic = BitmapFactory.decodeFile(fullFileName, null);
                mFingerprintIv.setImageBitmap(bmpDefaultPic);

            }
            else if (nRet == 2)
            {
                // Countdown built from the elapsed time. With 3250 ms elapsed: (10000-3250)/1000
                // gives 6 and 1000-(3250%1000) gives 750, so the text shows 6.750s.
                temp = getResources().getString(R.string.readingfp_str)+ ((10000-(ssend-ssart)) /1000)+"."+(1000-(ssend-ssart) % 1000) + "s";
                mtvMessage.setText(temp);
                objHandler_fp.postDelayed(fpTasks, 100);
            }
            else if (nRet == 3)
            {
                String r = getResources().getString(R.string.getimageing_str);
                Log.d(TAG, r+"2: " + nRet);
                objHandler_fp.postDelayed(fpTasks, 100);
                mtvMessage.setText(r);
            }
            else if (nRet == -2)
            {
                // testcount is not reset by the other codes, so three -2 results anywhere in a run
                // end it.
                testcount++;
                if(testcount>=3)
                {
                    String r = getResources().getString(R.string.Communicationerr_str);
                    Log.d(TAG, r + ": " + nRet);
                    mtvMessage.setText(r);
                    return;
                }
                String r = getResources().getString(R.string.readingfp_str)+ ((10000-(ssend-ssart)) /1000)+"s";
                isfpon=false;
                mtvMessage.setText(r);
                objHandler_fp.postDelayed(fpTasks, 10);
            }
            else
            {
                String r = getResources().getString(R.string.Communicationerr_str);
                Log.d(TAG, r+"2: "+nRet);
                mtvMessage.setText(r);
            }
        }
    };

    /**
     * Resets the 10-second window and the -2 counter. The post runs after the click handler
     * returns, on the next pass of the main loop.
     */
    public void readsfpimg(){
        ssart= System.currentTimeMillis();
        ssend= System.currentTimeMillis();
        testcount=0;
        objHandler_fp.postDelayed(fpTasks, 0);
    }

    /**
     * Same start sequence as readsfpimg, but for the template loop fpcharTasks.
     */
    public void readsfpchar(){
        ssart= System.currentTimeMillis();
        ssend= System.currentTimeMillis();
        testcount=0;
        objHandler_fp.postDelayed(fpcharTasks, 0);
    }
    /**
     * Enrolment always starts at buffer 1 with isfpon cleared, so the first detected image is
     * accepted at once.
     */
    public void erollfp(){
        ssart= System.currentTimeMillis();
        ssend= System.currentTimeMillis();
        fpcharbuf=1;
        isfpon=false;
        testcount=0;
        objHandler_fp.postDelayed(fperollTasks, 0);
    }
    /**
     * Search starts at buffer 1. Its loop generates the template into fpcharbuf.
     */
    public void searchfp(){
        ssart= System.currentTimeMillis();
        ssend= System.currentTimeMillis();
        fpcharbuf=1;
        testcount=0;
        objHandler_fp.postDelayed(fpsearchTasks, 0);
    }
    /**
     * Raises every cancel flag. Callers lower the one for the loop they start.
     */
    private void setflag(boolean condition){
        fpflag=condition;
        fpcharflag=condition;
        fpmatchflag=condition;
        fperoll=condition;
        fpsearch=condition;
    }

    /**
     * Template loop: captures one image, generates a template into buffer 1, reads 512 bytes of it
     * back, stores it as hex in charvalue, uploads, and writes the template back to buffer 1. It
     * uses the same re-post and timeout rules as fpTasks, but waits 10 ms.
     */
    private Runnable fpcharTasks = new Runnable() {
        public void run() {

            int nRet;
            String temp = "";
            long startes = System.currentTimeMillis();
            ssend= System.currentTimeMillis();

            //  Timeout of 10 seconds  //
            nRet = (int) (ssend - ssart);
            if(nRet > 10000)
            {
                temp = getResources().getString(R.string.readfptimeout_str)+"\r\n";
                mtvMessage.setText(temp);
                return;
            }

            if(fpcharflag == true)
            {
                temp = getResources().getString(R.string.stopgetchar_str)+"\r\n";
                mtvMessage.setText(temp);
                return ;
            }
            startes = System.currentTimeMillis();
            nRet = zaAndroid.ZAZGetImage(DEV_ADDR);
            long timecount=System.currentTimeMillis()-startes;
            temp = temp + getResources().getString(R.string.getimagesuccess_str) + "Time:"+timecount+"ms\r\n";
            startes = System.currentTimeMillis();
            if (nRet==0)
            {
                byte[] Image =null;
                // Skipped while isshowbmp is false, so the upload below sends whatever image is
                // already on screen.
                if(isshowbmp)
                {
                    Image = new byte[92160];
                    nRet = zaAndroid.ZAZUpImage(DEV_ADDR, Image, new int[2]);
                    timecount=System.currentTimeMillis()-startes;
                    temp = temp + getResources().getString(R.string.upimagesuccess_str) + "Time:"+timecount+"ms\r\n";
                    startes = System.currentTimeMillis();

                    mtvMessage.setText(temp);

                    File f = getFilesDir();
                    String fullFileName = f.toString() + "/imcFinger.bmp";
                    zaAndroid.ZAZImgData2BMP(Image, fullFileName);
                    bmpDefaultPic = BitmapFactory.decodeFile(fullFileName, null);
                    mFingerprintIv.setImageBitmap(bmpDefaultPic);
                }
                nRet = zaAndroid.ZAZGenChar(DEV_ADDR, 1);
                if (nRet==0)
                {
                    timecount=System.currentTimeMillis()-startes;
                    temp = getResources().getString(R.string.getcharsuccess_str) + "Time:"+timecount+"ms\r\n";
                    timecount=System.currentTimeMillis();
                    startes = System.currentTimeMillis();

                    byte[] pTemplet = new byte[fpcharlen];

                    int[] iTempletLength = new int[2];
                    iTempletLength[0]=0;
                    iTempletLength[1]=0;
                    // The library is told the 512-byte length before ZAZUpChar fills pTemplet of
                    // that size.
                    zaAndroid.ZAZSetCharLen(fpcharlen);
                    nRet = zaAndroid.ZAZUpChar(DEV_ADDR, 1, pTemplet, iTempletLength);
                    if (nRet==0)
                    {
                        timecount=System.currentTimeMillis()-startes;
                        temp = temp + getResources().getString(R.string.upcharsuccess_str) + "Time:"+timecount+"ms\r\n";
                        timecount=System.currentTimeMillis();
                        temp = temp + charToHexString(pTemplet, 20);
                        temp = temp + "....." + "\r\n";

                        // The whole 512 bytes become 1024 hex characters. The message above shows
                        // only the first 20 bytes, as 40 characters.
                        charvalue= charToHexString(pTemplet,fpcharlen);

                        startes = System.currentTimeMillis();

                        mtvMessage.setText(temp);
                        ImageUploadToServerFunction();
                    }
                    // Runs whatever ZAZUpChar returned, passing the length it reported. That
                    // length stays 0 if the read-back did not set it.
                    nRet = zaAndroid.ZAZDownChar(DEV_ADDR, 1, pTemplet, iTempletLength[0]);
                    if (nRet==0)
                    {
                        timecount=System.currentTimeMillis()-startes;
                        temp = temp + getResources().getString(R.string.downsuccess_str) + ":"+timecount+"ms\r\n";
                        timecount=System.currentTimeMillis();

                        mtvMessage.setText(temp);
                    }

                }
                else
                {
                    temp = getResources().getString(R.string.getfailchar_str);
                    mtvMessage.setText(temp);
                    // A failed template generation resets the window and retries after one second,
                    // so each retry gets its own 10 seconds.
                    ssart= System.currentTimeMillis();
                    objHandler_fp.postDelayed(fpcharTasks, 1000);
                }

            }
            else if (nRet == 2)
            {
                temp = getResources().getString(R.string.readingfp_str)+ ((10000-(ssend-ssart)) /1000)+"."+(1000-(ssend-ssart) % 1000) + "s";
                mtvMessage.setText(temp);
                objHandler_fp.postDelayed(fpcharTasks, 10);
            }
            else if (nRet == 3)
            {
                String r = getResources().getString(R.string.getimageing_str);
                Log.d(TAG, r + "1: "+nRet);
                objHandler_fp.postDelayed(fpcharTasks, 10);
                mtvMessage.setText(r);
            }
            else if (nRet == -2)
            {
                testcount++;
                if(testcount>=3)
                {
                    String r = getResources().getString(R.string.Communicationerr_str);
                    Log.d(TAG, r + ": " + nRet);
                    mtvMessage.setText(r);
                    return;
                }
                String r = getResources().getString(R.string.readingfp_str)+ ((10000-(ssend-ssart)) /1000)+"."+(1000-(ssend-ssart) % 1000) + "s";
                isfpon=false;
                mtvMessage.setText(r);
                objHandler_fp.postDelayed(fpcharTasks, 10);
            }
            else
            {
                String r = getResources().getString(R.string.Communicationerr_str);
                Log.d(TAG, r + "1: "+nRet);
                mtvMessage.setText(r);
            }
        }

    };

    /**
     * Enrolment loop. After each capture, searchfp picks one of two paths. If searchfp is
     * non-empty, the capture is scored against the server's templates and the loop ends. If it is
     * empty, captures fill buffers 1 to fpchcount, which are merged by ZAZRegModule and stored at
     * iPageID.
     */
    private Runnable fperollTasks = new Runnable() {
        public void run() {

            int nRet;
            String temp = "";

            ssend= System.currentTimeMillis();

            //  Timeout of 10 seconds   //
            nRet = (int) (ssend - ssart);
            if(nRet > 10000)
            {
                temp = getResources().getString(R.string.readfptimeout_str)+"\r\n";
                mtvMessage.setText(temp);
                return ;
            }


            if(fperoll == true)
            {
                temp = getResources().getString(R.string.stoperoll_str)+"\r\n";
                mtvMessage.setText(temp);
                return ;
            }
            nRet = zaAndroid.ZAZGetImage(DEV_ADDR);
            if (nRet==0)
            {

                byte[] Image =null;

                // While the finger from the previous capture is still detected, ssart is reset on
                // every 100 ms re-post. So the timeout cannot fire until a poll returns something
                // other than 0.
                if (isfpon)
                {
                    temp = getResources().getString(R.string.pickupfinger_str);
                    mtvMessage.setText(temp);
                    ssart= System.currentTimeMillis();
                    objHandler_fp.postDelayed(fperollTasks, 100);
                    return ;
                }


                // isshowbmp is false, so this branch always runs and every enrolment capture is
                // displayed and written to imcFinger.bmp.
                if(!isshowbmp)
                {
                    Image = new byte[92160];
                    nRet = zaAndroid.ZAZUpImage(DEV_ADDR, Image, new int[2]);

                    File f = getFilesDir();
                    String fullFileName = f.toString() + "/imcFinger.bmp";
                    zaAndroid.ZAZImgData2BMP(Image, fullFileName);
                    temp = "Fingerprint taken successfully but not uploaded yet, please try to capture it again. Thanks";

                    mtvMessage.setText(temp);

                    Bitmap bmpDefaultPic1 = BitmapFactory.decodeFile(fullFileName, null);
                    mFingerprintIv.setImageBitmap(bmpDefaultPic1);
                }

                // Enrolment fills buffer 1 and then buffer 2, following fpcharbuf.
                nRet = zaAndroid.ZAZGenChar(DEV_ADDR, fpcharbuf);
                if (nRet==0)
                {

                    // charvalue always encodes all 2304 bytes of pTempletbase (4608 hex
                    // characters), however many the device filled. The enrolment branch below
                    // reuses the same buffer.
                    int[] iTempletLen = new int[1];

                    // Reads back buffer 1 whichever buffer was just filled. A nonzero result
                    // leaves the screen unchanged and ends the loop without a re-post.
                    nRet = zaAndroid.ZAZUpChar(DEV_ADDR, 1, pTempletbase, iTempletLen);
                    if (nRet==0)
                    {

                        charvalue= charToHexString(pTempletbase,pTempletbase.length);
                        // arr1 is the byte form of the capture's hex, converted by zaz so it can
                        // be compared with each server template.
                        byte[] arr1 = zaz.toByteArray(charvalue);

                        /*
                        * Searching and comparing with finger print template in server if available
                        * */
                        if(!searchfp.isEmpty() && charvalue.length()!=0) {

                            // searchfp must hold a JSON array of hex template strings, as returned
                            // by the search request. It holds "failed" until the search answers,
                            // and the server may answer with a plain word; then this capture ends
                            // with a message. This branch never re-posts the loop or advances
                            // fpcharbuf, so one capture ends it.
                            Gson gson = new Gson();
                            List<String> list = null;
                            try {
                                list = gson.fromJson(searchfp, new TypeToken<List<String>>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                                // No template list; list stays null.
                            }
                            if (list == null) {
                                mtvMessage.setText("Unable to search the fingerprints on record, please try again");
                                return;
                            }
                            // xscore keeps the best score for the message. It stays 0 when the
                            // list is empty.
                            int xscore = 0;
                            String s[] = new String[list.size()];
                            list.toArray(s);

                            // Every entry scoring above 40 counts as a match and is collected,
                            // duplicates included. xscore keeps the highest score.
                            for (int i = 0; i < s.length; i++) {
                                if (s[i] != null) {
                                    byte[] arr2 = zaz.toByteArray(s[i]);
                                    // Example: scores of 12, 55 and 41 give xscore 55 and collect
                                    // the second and third entries, so the match list grows by
                                    // two.
                                    int nRetz = zaz.matchTwoChar(arr1, arr2);

                                    xscore = Math.max(xscore, nRetz);
                                    if (nRetz > 40) {
                                        exist=true;
                                        if(isHusband){
                                            husband_char.add(s[i]);
                                        }else{
                                            wife_char.add(s[i]);
                                        }
                                    }

                                }
                            }


                            // exist is reset on every matching outcome, so the next capture starts
                            // without a match.
                            if(exist){
                                temp = "Finger print already exist, Score = "+xscore;
                                exist=false;

                                if(isHusband){

                                    // Husband thresholds by marriage type: a Customary Marriage
                                    // needs at least 10 matches, an Islamic Marriage at least 4,
                                    // and a Marriage under the Act at least 1 before listall
                                    // opens. Below those counts, or for any other mType, the
                                    // capture is uploaded instead. For example, an Islamic
                                    // Marriage with 3 matches uploads, while 4 matches opens
                                    // listall.
                                    if(mType.equalsIgnoreCase("Customary Marriage") && husband_char.size()>9){
                                        Intent intent=new Intent(fingerprint.this, listall.class);
                                        intent.putExtra("jsonData", list2String(husband_char));
                                        startActivity(intent);
                                    }else if(mType.equalsIgnoreCase("Islamic Marriage") && husband_char.size()>3){
                                        Intent intent=new Intent(fingerprint.this, listall.class);
                                        intent.putExtra("jsonData", list2String(husband_char));
                                        startActivity(intent);

                                    }else if(mType.equalsIgnoreCase("Marriage under the Act") && husband_char.size()>0){
                                        Intent intent=new Intent(fingerprint.this, listall.class);
                                        intent.putExtra("jsonData", list2String(husband_char));
                                        startActivity(intent);
                                    }else{
                                        temp = temp+"Fingerprint already exist but max not reached: count = "+husband_char.size();


                                        ImageUploadToServerFunction();
                                        exist=false;
                                        mtvMessage.setText(temp);
                                    }
                                }
                                else {
                                    // For the wife, any single match opens listall, and nothing is
                                    // uploaded.
                                    Intent intent=new Intent(fingerprint.this, listall.class);
                                    intent.putExtra("jsonData", list2String(wife_char));
                                    startActivity(intent);
                                }
                            }else{
                                // No score above 40: the capture is uploaded with its best score
                                // shown.
                                temp = "Reading Score = "+xscore;
                                ImageUploadToServerFunction();
                                exist=false;
                                mtvMessage.setText(temp);
                            }

                        }else{

                        // Trace with fpchcount 2: the first capture fills buffer 1 and fpcharbuf
                        // becomes 2, which is not above 2, so the loop prompts and re-posts. The
                        // second capture fills buffer 2 and fpcharbuf becomes 3, which is above 2,
                        // so the buffers are merged and stored.
                        fpcharbuf++;
                        isfpon = true;
                        if (fpcharbuf > fpchcount) {

                            nRet = zaAndroid.ZAZRegModule(DEV_ADDR);
                            if (nRet == 0) {
                                // Stores buffer 1 into slot iPageID. iPageID advances only after
                                // this call succeeds.
                                nRet = zaAndroid.ZAZStoreChar(DEV_ADDR, 1, iPageID);
                                if (nRet == 0) {
                                    temp = getResources().getString(R.string.erollsuccess_str) + iPageID;
                                    int[] iTempletLength = new int[1];
                                    // Buffer 1 is read again after the store, and its hex replaces
                                    // charvalue before the upload.
                                    zaAndroid.ZAZUpChar(DEV_ADDR, 1, pTempletbase, iTempletLength);
                                    charvalue = charToHexString(pTempletbase, pTempletbase.length);
                                    ImageUploadToServerFunction();

                                    mtvMessage.setText(temp);
                                    iPageID++;
                                } else {
                                    temp = getResources().getString(R.string.erollfail_str);
                                    mtvMessage.setText(temp);
                                }
                            } else {
                                temp = getResources().getString(R.string.RegModulefail_str);
                                mtvMessage.setText(temp);
                            }
                        } else {
                            // Fewer than fpchcount captures so far. isfpon was just set, so the
                            // next poll waits for the finger to be lifted before it accepts
                            // another image.
                            temp = getResources().getString(R.string.getfpsuccess_str);

                            mtvMessage.setText(temp);
                            ssart = System.currentTimeMillis();
                            objHandler_fp.postDelayed(fperollTasks, 500);
                        }
                    }
                }
            }
            else
            {
                // This branch handles a failed ZAZGenChar: the window is reset and the step is
                // retried after one second.
                temp = getResources().getString(R.string.getfailchar_str);
                mtvMessage.setText(temp);
                ssart= System.currentTimeMillis();
                objHandler_fp.postDelayed(fperollTasks, 1000);
            }

            } else if (nRet == 2) {

                // A result of 2 clears isfpon, which lets the next detected image count as a new
                // capture.
                temp = getResources().getString(R.string.readingfp_str) + ((10000 - (ssend - ssart)) / 1000) + "." + (1000 - (ssend - ssart) % 1000) + "s";
                isfpon = false;
                mtvMessage.setText(temp);
                objHandler_fp.postDelayed(fperollTasks, 10);
            } else if (nRet == 3) {

                String r = getResources().getString(R.string.getimageing_str);
                Log.d(TAG, r + ": " + nRet);
                objHandler_fp.postDelayed(fperollTasks, 10);
                mtvMessage.setText(r);
            } else if (nRet == -2) {

                testcount++;
                if (testcount >= 3) {
                    String r = getResources().getString(R.string.Communicationerr_str);
                    Log.d(TAG, r + ": " + nRet);
                    mtvMessage.setText(r);
                    return;
                }

                String r = getResources().getString(R.string.readingfp_str) + ((10000 - (ssend - ssart)) / 1000) + "." + (1000 - (ssend - ssart) % 1000) + "s";
                isfpon = false;
                mtvMessage.setText(r);
                objHandler_fp.postDelayed(fperollTasks, 10);
            } else {

                String r = getResources().getString(R.string.Communicationerr_str);
                Log.d(TAG, r + ": " + nRet);
                mtvMessage.setText(r);
            }
        }

    };

    /**
     * Search loop against the reader's own stored templates rather than the server. It shows the
     * id returned in id_iscore[0] and ends. Timeouts, cancelling and re-posts follow the same
     * rules as the other loops.
     */
    private Runnable fpsearchTasks = new Runnable() {
        public void run() {

            int nRet;
            String temp = "";
            long startes = System.currentTimeMillis();
            long timecount;

            int[] id_iscore = new int[1];


            ssend= System.currentTimeMillis();

            // Timeout of 10 seconds   //  
            nRet = (int) (ssend - ssart);
            if(nRet > 10000)
            {
                temp = getResources().getString(R.string.readfptimeout_str)+"\r\n";
                mtvMessage.setText(temp);
                return ;
            }


            if(fpsearch == true)
            {
                temp = getResources().getString(R.string.stopsearch_str)+"\r\n";
                mtvMessage.setText(temp);
                return ;
            }

            startes = System.currentTimeMillis();
            nRet = zaAndroid.ZAZGetImage(DEV_ADDR);
            timecount=System.currentTimeMillis()-startes;
            temp = temp + getResources().getString(R.string.getimagesuccess_str) + ":"+timecount+"ms\r\n";
            startes = System.currentTimeMillis();
            if (nRet==0)
            {
                byte[] Image =null;

                if(isshowbmp)
                {
                    Image = new byte[92160];
                    nRet = zaAndroid.ZAZUpImage(DEV_ADDR, Image, new int[2]);

                    timecount=System.currentTimeMillis()-startes;
                    temp = temp + getResources().getString(R.string.upimagesuccess_str) + ":"+timecount+"ms\r\n";
                    startes = System.currentTimeMillis();


                    File f = getFilesDir();
                    String fullFileName = f.toString() + "/imcFinger.bmp";
                    zaAndroid.ZAZImgData2BMP(Image, fullFileName);

                    mtvMessage.setText(temp);
                    Bitmap bmpDefaultPic1 = BitmapFactory.decodeFile(fullFileName, null);
                    mFingerprintIv.setImageBitmap(bmpDefaultPic1);

                }

                nRet = zaAndroid.ZAZGenChar(DEV_ADDR, fpcharbuf);
                if (nRet==0)
                {
                    timecount=System.currentTimeMillis()-startes;
                    temp = temp + getResources().getString(R.string.getcharsuccess_str) + ":"+timecount+"ms\r\n";
                    timecount=System.currentTimeMillis();
                    startes = System.currentTimeMillis();

                    // id_iscore receives the search result as a single int.
                    nRet = zaAndroid.ZAZHighSpeedSearch(DEV_ADDR, 1, 0, 1000, id_iscore);
                    if (nRet==0)
                    {

                        timecount=System.currentTimeMillis()-startes;
                        temp = temp + getResources().getString(R.string.searchsuccess_str) + ":"+timecount+"ms"+"  ID ="+id_iscore[0]+"\r\n";
                        timecount=System.currentTimeMillis();

                        mtvMessage.setText(temp);

                    }
                    else
                    {
                        temp =  getResources().getString(R.string.searchfail_str);
                        mtvMessage.setText(temp);
                    }

                }
                else
                {
                    temp = getResources().getString(R.string.getfailchar_str);
                    mtvMessage.setText(temp);
                    ssart= System.currentTimeMillis();
                    objHandler_fp.postDelayed(fpsearchTasks, 1000);
                }

            }
            else if (nRet == 2)
            {
                temp = getResources().getString(R.string.readingfp_str)+ ((10000-(ssend-ssart)) /1000)+"."+(1000-(ssend-ssart) % 1000) + "s";
                mtvMessage.setText(temp);
                objHandler_fp.postDelayed(fpsearchTasks, 10);
            }
            else if (nRet == 3)
            {
                String r = getResources().getString(R.string.getimageing_str);
                Log.d(TAG, r + ": " + nRet);
                objHandler_fp.postDelayed(fpsearchTasks, 10);
                mtvMessage.setText(r);
            }
            else if (nRet == -2)
            {
                testcount++;
                if(testcount>=3)
                {
                    String r = getResources().getString(R.string.Communicationerr_str);
                    Log.d(TAG, r + ": " + nRet);
                    mtvMessage.setText(r);
                    return;
                }
                String r = getResources().getString(R.string.readingfp_str)+ ((10000-(ssend-ssart)) /1000)+"."+(1000-(ssend-ssart) % 1000) + "s";
                isfpon=false;
                mtvMessage.setText(r);
                objHandler_fp.postDelayed(fpsearchTasks, 10);
            }
            else
            {
                String r = getResources().getString(R.string.Communicationerr_str);
                Log.d(TAG, r+": "+nRet);
                mtvMessage.setText(r);
            }

        }
    };

    /**
     * Two uppercase hex digits per byte, with single digits zero-padded. For example, {0x0A, 0xFF}
     * gives "0AFF". len must not exceed val.length.
     */
    private static String charToHexString(byte[] val, int len)
    {
        String temp = "";
        for (int i = 0; i < len; i++) {
            String hex = Integer.toHexString(val[i] & 0xFF);
            if (hex.length() == 1) {hex = "0" + hex;}
            temp += hex.toUpperCase();
        }
        return temp;
    }

    /**
     * Runs su and writes a single chown command built from the app's uid and the matched node. It
     * returns 1 once su exits, whatever the command's result, and 0 if starting su or writing to
     * it throws. OpenDev ignores the return value.
     */
    public int LongDunD8800_CheckEuq()
    {
        String path1 = "/dev/bus/usb/00*/*";
        // Only the reader's own node (vendor 2109, product 7638, as in getrwusbdevices) is given to
        // this app; the other USB nodes and the other apps keep their rights.
        String path2 = "";
        for (UsbDevice tdevice : ((UsbManager) getSystemService(Context.USB_SERVICE)).getDeviceList().values()) {
            if (tdevice.getVendorId() == 0x2109 && tdevice.getProductId() == 0x7638) { path2 = tdevice.getDeviceName(); }
        }

        File deviceFile = new File (path1);

        Log.d("*** LongDun D8800 ***", " check path:" + path1);

        String command = "chown " + android.os.Process.myUid() + " " + path2;
        String command1 = "chmod 777 " + path1;

        Log.d("*** LongDun D8800 ***", " exec command:" + command);

        try
        {
            // waitFor blocks this worker thread until the su process exits.
            java.lang.Process suProcess = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            suProcess.waitFor();
        }
        catch (Exception e)
        {
            Log.d("*** DEBUG ***", "Unexpected error - Here is what I know: " + e.getMessage());
            return 0;
        }
        return 1;
    }

    /**
     * Requests permission for the first attached device whose vendor and product IDs match.
     * Returns 1 once requested, or 2 if none match. The answer arrives later in mUsbReceiver,
     * which is registered on every call until that answer, no match or onDestroy.
     */
    public  int getrwusbdevices()
    {
        mDevManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // Registration comes before the search, so an answer to the request below cannot be
        // missed. If nothing matches, the receiver is unregistered again.
        registerReceiver(mUsbReceiver, filter);

        // Vendor and product id of the fingerprint reader, in hex
        String VID = "2109";
        String PID = "7638";

        HashMap<String, UsbDevice> deviceList = mDevManager.getDeviceList();
        Log.e(TAG, "news:mDevManager" );
        for (Iterator<UsbDevice> iter = deviceList.values().iterator(); iter
                .hasNext();)
        {
            UsbDevice tdevice = iter.next();
            Log.i(TAG,tdevice.getDeviceName()+ " " +Integer.toHexString(tdevice.getVendorId())+ " " +Integer.toHexString(tdevice.getProductId()));

            // parseInt with radix 16 turns "2109" into 8457 and "7638" into 30264, which are
            // compared with the int IDs. The first match wins, and only that device is asked for.
            if (tdevice.getVendorId() == Integer.parseInt(VID, 16) && tdevice.getProductId() == Integer.parseInt(PID, 16))
            {
                mDevManager.requestPermission(tdevice, permissionIntent);

                return 1;
            }
        }
        Log.e(TAG, "news:mDevManager  end" );
        unregisterReceiver(mUsbReceiver);
        return 2;

    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {

            // The receiver unregisters itself first, so each registration handles exactly one
            // answer. onDestroy tolerates a receiver that is already gone.
            context.unregisterReceiver(mUsbReceiver);
            // Reset to 0, then set to 1 for a grant with a device or 2 for a refusal. A grant
            // without a device leaves 0 and device null, so WaitForInterfaces runs to its limit.
            isusbfinshed = 0;

            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action))
            {
                synchronized (context) {
                    device = intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    Log.e("BroadcastReceiver", "3333");
                    if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            Log.e(TAG, "Authorize permission " + device);
                            isusbfinshed = 1;

                        }
                    }
                    else
                    {
                        Log.e(TAG, "permission denied for device "+ device);
                        device=null;
                        isusbfinshed = 2;
                    }

                }
            }
        }
    };


    /**
     * Permission state shared by the worker thread and the main thread: 0 waiting, 1 requested or
     * granted, 2 no match, refusal or timeout, 3 set by the open button before OpenDev.
     */
    public int isusbfinshed = 0;
    private UsbManager mDevManager = null;
    private PendingIntent permissionIntent = null;
    private UsbInterface intf = null;
    /**
     * Set by OpenDeviceInterfaces, and closed and cleared by CloseDev.
     */
    private UsbDeviceConnection connection = null;
    /**
     * Set only by mUsbReceiver from the permission answer. OpenDev clears it before each request.
     */
    private UsbDevice device = null;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Still registered when the screen closes before the permission answer.
            unregisterReceiver(mUsbReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered.
        }
    }

    /**
     * Polls every 10 ms on OpenDev's worker thread while mUsbReceiver runs on the main thread.
     * Returns true only when a device is set and the state is 1.
     */
    public boolean WaitForInterfaces()
    {

        int ntctrl = 0;
        while ((device == null) || (isusbfinshed == 0))
        {
            ntctrl++;
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {

            }
            // 2000 rounds of at least 10 ms each gives a limit of at least about 20 seconds, after
            // which the state is forced to 2.
            if (ntctrl > 2000 )
            {
                isusbfinshed = 2;
                break;
            }
            if ((isusbfinshed == 2) || (isusbfinshed== 3))
            {
                break;
            }
        }
        // States 2 and 3 both mean no usable device, so both return false.
        if (isusbfinshed == 2)
        {
            return false;
        }
        else if (isusbfinshed == 3)
        {
            return false;
        }
        return true;


    }

    /**
     * Opens the permitted device, claims interface 0 with force, and returns the connection's file
     * descriptor for ZAZOpenDevice. On failure it returns -1, closing the connection it opened
     * where it can.
     */
    public int OpenDeviceInterfaces()
    {

        UsbDevice mdevice = device;
        Log.d(TAG, "setDevice " + mdevice);

        if (mdevice == null) {
            return -1;
        }

        connection = mDevManager.openDevice(mdevice);
        if (connection == null || !connection.claimInterface(mdevice.getInterface(0), true)) {
            if (connection != null) { connection.close(); }
            return -1;
        }

        if (mdevice.getInterfaceCount() < 1) {

            return -1;
        }

        // An interface with no endpoints is rejected, and the just-opened connection is closed.
        intf = mdevice.getInterface(0);
        if (intf.getEndpointCount() == 0)
        {
            connection.close();
            return -1;
        }

        if (connection != null)
        {
            Log.e(TAG, "open connection success!");
            return connection.getFileDescriptor();
        }

        Log.e(TAG, "finger device open connection FAIL");
        return -1;

    }

}
