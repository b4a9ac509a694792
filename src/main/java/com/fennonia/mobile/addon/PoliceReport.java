/*
 * Lets the signed-in user report another user. onCreate reads the reporter's id and token from
 * preferences and the reported user's name from the launching Intent. The submit button checks the
 * text length, asks for confirmation, maps the checked radio button to a category label in gubun,
 * and starts HttpInfo when the device is online. HttpInfo posts the fields on a background thread
 * and leaves the reply in the json, success and message fields. onPostExecute then reads those
 * fields to show a failure dialog, a success dialog that closes the screen, or a toast when no
 * reply arrived.
 */
package com.fennonia.mobile.addon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonia.mobile.PrefUtil;
import com.fennonia.mobile.R;

import java.util.HashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PoliceReport extends AppCompatActivity {

    /**
     * user_sno and user_uuid come from preferences and identify the reporter, while user_name and
     * user_sno2 come from the Intent extras.
     */
    private String user_uuid, user_sno, user_name, user_sno2;
    /**
     * Category label that the confirm handler sets and the request sends as ca_name; it is
     * overwritten only when one of the four radio buttons is checked.
     */
    private String gubun;
    /**
     * success, message and json are written by HttpInfo.doInBackground and read by onPostExecute,
     * so they carry one request's result from the worker thread to the UI thread.
     */
    private int success;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute, so it covers exactly the time the
     * request is running.
     */
    private JBProgressDialog progressDialog;
    private ProgressDialog ringProgressDialog;
    private String message;
    private JSONObject json;

    private ImageView user_photo;
    private EditText txtName, txtContents;
    private RadioButton rdo1, rdo2, rdo3, rdo4;
    private Button btnSubmit;

    private Bitmap bitmap;

    private Boolean flagPrePhoto;

    MultipartEntity entity;

    private int count = 0;

    /**
     * Static so the dialog builders inside the listeners and HttpInfo can reach this activity; it
     * is assigned in onCreate before any of them can run.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.police_report);

        TextView getTitle = (TextView) findViewById(R.id.txt_page_title);
        getTitle.setText("신고하기");

        RelativeLayout btnBack2 = (RelativeLayout) findViewById(R.id.lay_back);
        btnBack2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        // Must be set before the PrefUtil reads below, which take it as their context.
        context = PoliceReport.this;

        user_sno = PrefUtil.getPreferences(context, "user_sno");
        user_uuid = PrefUtil.getPreferences(context, "user_uuid");

        Intent intent = getIntent();
        user_name = intent.getStringExtra("user_name");
        user_sno2 = intent.getStringExtra("user_sno2");

        txtContents = (EditText) findViewById(R.id.txt_contents);
        txtName   = (EditText) findViewById(R.id.txtName);

        // The reported user's name is prefilled here and later sent, trimmed, as wr_subject.
        txtName.setText(user_name);

        rdo1 = (RadioButton) findViewById(R.id.rdo1);
        rdo2 = (RadioButton) findViewById(R.id.rdo2);
        rdo3 = (RadioButton) findViewById(R.id.rdo3);
        rdo4 = (RadioButton) findViewById(R.id.rdo4);



        btnSubmit = (Button) findViewById(R.id.bt_submit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The length check counts the untrimmed text, so "a" (length 1) stops here while "
                // " (length 2) passes and is sent trimmed. Closing the alert moves focus back to
                // the contents field.
                if( txtContents.getText().toString().length() < 2){
                    new AlertDialog.Builder(PoliceReport.context)
                            .setMessage("신고 내용을 2자 이상 입력해 주십시오.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    txtContents.requestFocus();
                                }
                            })
                            .show();
                } else{

                    // Nothing is sent unless the user confirms; choosing the negative button just
                    // closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PoliceReport.context);
                    builder.setTitle("확인")
                            .setMessage("해당 사용자를 신고 하시겠습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The buttons are tested in order and the first checked one
                                    // wins. If none is checked, gubun keeps its previous value.
                                    if(rdo1.isChecked()== true){
                                        gubun = "욕설 및 비방";
                                    }else if(rdo2.isChecked()== true){
                                        gubun = "음란행동";
                                    }else if(rdo3.isChecked()== true){
                                        gubun = "타 사이트 홍보";
                                    }else if(rdo4.isChecked()== true){
                                        gubun = "기타";
                                    }

                                    // When the device is offline, only the R.string.internet alert
                                    // appears and no request is made.
                                    if (JBfunction.jbIsOnline((PoliceReport.this))) {
                                        new HttpInfo().execute();
                                    } else {

                                        new AlertDialog.Builder(PoliceReport.this)
                                                .setMessage(R.string.internet)
                                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            })
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.show();
                }
            }
        });
    }


    /**
     * execute() is called with no arguments and doInBackground returns null, so the result travels
     * through the activity fields rather than through the AsyncTask result.
     */
    private class HttpInfo extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground starts.
            progressDialog = JBProgressDialog.show(context, true);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The reporter's stored identity, the title, the category and the trimmed contents are
            // sent together with two fixed values, user_device and user_app_code.
            final HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_sno", user_sno);
            param.put("user_uuid", user_uuid);
            param.put("wr_subject", txtName.getText().toString().trim());
            param.put("ca_name", gubun);
            param.put("wr_content", txtContents.getText().toString().trim());
            param.put("user_device", "A");
            param.put("user_app_code", "new1");
            // onPostExecute treats a null result here as a connection problem.
            json = JBConn.httpRequest("http://m.sampleapp.example/nchat/police_report.php", param);

            if(json != null) {
                try{

                    // getInt runs first, so a missing "success" key also leaves message unread.
                    // The exception is only printed, and the fields keep their earlier values.
                    success = json.getInt("success");
                    message = json.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(String args) {
            // Returns before dismissing or building any dialog when the activity was destroyed
            // while the request ran.
            if (isDestroyed()) return;
            if (progressDialog != null)
                progressDialog.dismiss();

            if(json != null) {

                // A success value of 0 shows the server message as plain text. Any other value
                // counts as success: the message is rendered as HTML, and the non-cancelable
                // dialog's button finishes the activity.
                if (success == 0){

                    new AlertDialog.Builder(PoliceReport.context)
                            .setTitle("실패")
                            .setMessage(message)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else {

                    AlertDialog.Builder alert = new AlertDialog.Builder(PoliceReport.context);

                    alert.setMessage(Html.fromHtml(message));
                    alert.setCancelable(false).setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int id) {

                                    finish();
                                }
                            });
                    AlertDialog alertD = alert.create();

                    alertD.show();
                }
            } else{

                // A null reply only produces a toast, and the screen stays open so the user can
                // try again.
                JBfunction.Toast(PoliceReport.this, getString(R.string.internet_nogood));
            }
        }
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
