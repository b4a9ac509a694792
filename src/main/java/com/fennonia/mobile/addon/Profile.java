/*
 * Shows another member's profile, identified by the view_mb_id extra. onCreate binds the views and
 * turns a missing view_photo_only extra into an empty string. It then starts HttpInfo if the
 * device is online; otherwise it shows an alert and loads nothing. HttpInfo posts the viewer's
 * stored id and token together with the target id and keeps the reply in the json field.
 * onPostExecute branches on the success code: 2 and 0 show dialogs, and any other value fills the
 * name, badge, info texts and tables from the "user" object and adds one tappable thumbnail per
 * photo_list entry, which opens PhotoViewAc with the large image.
 */
package com.fennonia.mobile.addon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fennonia.mobile.PrefUtil;
import com.fennonia.mobile.R;

import java.util.HashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {

    /**
     * view_mb_id is the member to display; a view_photo_only value of "Y" hides everything except
     * the photo section.
     */
    private String view_mb_id, view_photo_only;
    /**
     * success, message and json are filled by doInBackground and read by onPostExecute.
     */
    private int success;
    private JBProgressDialog progressDialog;
    private ProgressDialog ringProgressDialog;
    private String message;
    private JSONObject json;
    MultipartEntity entity;
    private TextView txtName, txtArea1, txtArea2, txtBasic, txtInsa;
    /**
     * Only numbers 1 to 12, 15, 17 and 18 are bound in onCreate. txt_info_13, 14, 16 and 19 stay
     * null and need a findViewById before any use.
     */
    private TextView txt_info_1, txt_info_2, txt_info_3, txt_info_4, txt_info_5, txt_info_6, txt_info_7, txt_info_8, txt_info_9, txt_info_10, txt_info_11, txt_info_12, txt_info_13, txt_info_14, txt_info_15, txt_info_16, txt_info_17, txt_info_18, txt_info_19;
    private ImageView imgProfile, imgNew;
    private LinearLayout layPhoto;
    private TableLayout tblDetail, tblDetailNo, tblPhoto, tblPhotoNo, tblBasic;

    /**
     * Static handle to this activity, used by the dialogs, Picasso and the PrefUtil reads inside
     * HttpInfo; it is assigned in onCreate.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        TextView getTitle = (TextView) findViewById(R.id.txt_page_title);
        getTitle.setText("프로필 보기");

        RelativeLayout btnBack2 = (RelativeLayout) findViewById(R.id.lay_back);
        btnBack2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        context = Profile.this;

        Intent intent = getIntent();
        view_mb_id = intent.getStringExtra("view_mb_id");
        view_photo_only = intent.getStringExtra("view_photo_only");

        // Replacing null with "" lets the later view_photo_only.equals("Y") run without a null
        // check.
        if(view_photo_only == null){
            view_photo_only = "";
        }

        imgProfile   = (ImageView) findViewById(R.id.imgProfile);
        imgNew   = (ImageView) findViewById(R.id.imgNew);
        txtName      = (TextView) findViewById(R.id.txtName);
        txtArea1     = (TextView) findViewById(R.id.txtArea1);
        txtArea2     = (TextView) findViewById(R.id.txtArea2);

        txtBasic     = (TextView) findViewById(R.id.txtBasic);
        txtInsa      = (TextView) findViewById(R.id.txtInsa);

        txt_info_1      = (TextView) findViewById(R.id.txt_info_1);
        txt_info_2      = (TextView) findViewById(R.id.txt_info_2);
        txt_info_3      = (TextView) findViewById(R.id.txt_info_3);
        txt_info_4      = (TextView) findViewById(R.id.txt_info_4);
        txt_info_5      = (TextView) findViewById(R.id.txt_info_5);
        txt_info_6      = (TextView) findViewById(R.id.txt_info_6);
        txt_info_7      = (TextView) findViewById(R.id.txt_info_7);
        txt_info_8      = (TextView) findViewById(R.id.txt_info_8);
        txt_info_9      = (TextView) findViewById(R.id.txt_info_9);
        txt_info_10      = (TextView) findViewById(R.id.txt_info_10);
        txt_info_11      = (TextView) findViewById(R.id.txt_info_11);
        txt_info_12      = (TextView) findViewById(R.id.txt_info_12);
        txt_info_15      = (TextView) findViewById(R.id.txt_info_15);
        txt_info_17      = (TextView) findViewById(R.id.txt_info_17);
        txt_info_18      = (TextView) findViewById(R.id.txt_info_18);

        layPhoto     = (LinearLayout) findViewById(R.id.layPhoto);
        tblDetailNo  = (TableLayout) findViewById(R.id.tblDetailNo);
        tblDetail    = (TableLayout) findViewById(R.id.tblDetail);
        tblPhotoNo   = (TableLayout) findViewById(R.id.tblPhotoNo);
        tblPhoto     = (TableLayout) findViewById(R.id.tblPhoto);
        tblBasic     = (TableLayout) findViewById(R.id.tblBasic);

        // Offline, only an alert is shown and every table keeps its layout-defined visibility.
        if (JBfunction.jbIsOnline((Profile.this))) {
            new HttpInfo().execute();
        } else{

            new AlertDialog.Builder(Profile.this)
                    .setMessage(R.string.internet)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Loads the profile once per onCreate; execute() passes no arguments, and the result is
     * carried through the activity fields.
     */
    private class HttpInfo extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = JBProgressDialog.show(Profile.context, true);
        }

        @Override
        protected String doInBackground(String... arg0) {

            final HashMap<String, String> param = new HashMap<String, String>();
            // The viewer's identity is read from the same preference keys PoliceReport uses,
            // user_sno and user_uuid, but is sent under the names mb_id and mb_token.
            param.put("mb_id", PrefUtil.getPreferences(context, "user_sno"));
            param.put("mb_token", PrefUtil.getPreferences(context, "user_uuid"));
            param.put("view_mb_id", view_mb_id);

            param.put("user_device", "A");
            param.put("user_app_code", "new1");
            // A null result means no usable reply, and onPostExecute then only shows a toast.
            json = JBConn.httpRequest("http://m.sampleapp.example/nchat/profile_get.php", param);

            if(json != null) {
                try{

                    // A missing key is only printed; because getInt runs first, a missing
                    // "success" also leaves message unread.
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
            // Skips every view update when the activity was destroyed while the request ran.
            if (isDestroyed()) return;
            if (progressDialog != null)
                progressDialog.dismiss();

            if(json == null) {
                JBfunction.Toast(Profile.this, getString(R.string.internet_nogood));
            } else {

                // Code 2 shows a fixed notice instead of the server message, and its button only
                // dismisses the dialog. Code 0 shows the server message as the failure text.
                if(success == 2){
                    new AlertDialog.Builder(Profile.context)
                            .setTitle("안내")
                            .setMessage("박물관 이용권을 구매해야 이용할 수 있습니다.\n지금 박물관 이용권 구매페이지로 이동 하시겠습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if(success == 0){
                    new AlertDialog.Builder(Profile.context)
                            .setTitle("실패")
                            .setMessage(message)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else {

                    try {
                        // All reads below go through "user", and any missing key throws to the
                        // catch at the end. For example, with no "info_9" key, info_1 to info_8
                        // are already shown but everything after it, including the photos, is
                        // skipped.
                        JSONObject tett = json.getJSONObject("user");

                        // Picasso loads the thumbnail asynchronously and rounds it with
                        // RoundedTransform before it reaches imgProfile.
                        Picasso.with(Profile.context).load(tett.getString("user_thum")).transform(new RoundedTransform()).into(imgProfile);

                        // A user_sex of "2" colours the nickname with color_woman, and any other
                        // value uses color_man. The nickname and age are HTML-escaped, so "<" or
                        // "&" in them display literally instead of being parsed as markup.
                        if(tett.getString("user_sex").equals("2")){
                            txtName.setText(Html.fromHtml("<font color='"+context.getResources().getColor(R.color.color_woman)+"'><b>"+TextUtils.htmlEncode(tett.getString("user_nick"))+"</b></font>"+" ("+TextUtils.htmlEncode(tett.getString("user_age"))+"세) "));
                        } else{
                            txtName.setText(Html.fromHtml("<font color='"+context.getResources().getColor(R.color.color_man)+"'><b>"+TextUtils.htmlEncode(tett.getString("user_nick"))+"</b></font>"+" ("+TextUtils.htmlEncode(tett.getString("user_age"))+"세) "));
                        }

                        // Both branches set a drawable, so imgNew always shows either the
                        // new-member icon or blank_dot.
                        if(tett.getString("user_new").equals("Y")) {
                            imgNew.setImageDrawable(getResources().getDrawable(R.mipmap.icon_newmem_new));
                        } else {
                            imgNew.setImageDrawable(getResources().getDrawable(R.mipmap.blank_dot));
                        }

                        txtArea1.setText(tett.getString("user_area1"));
                        txtArea2.setText(tett.getString("user_area2"));

                        // One line combines four values in the order info_1, info_2, info_4,
                        // info_3, each escaped and placed after its label.
                        txtBasic.setText(
                                Html.fromHtml(
                                        "<font color='#333333'>키</font> <font color='#7F7F7F'>"+TextUtils.htmlEncode(tett.getString("info_1"))+"</font>" +
                                                "  &nbsp; <font color='#333333'>몸무게</font> <font color='#7F7F7F'>"+TextUtils.htmlEncode(tett.getString("info_2"))+ "</font>" +
                                                " &nbsp;  <font color='#333333'>외모</font> <font color='#7F7F7F'>" +  TextUtils.htmlEncode(tett.getString("info_4"))+ "</font>" +
                                                "  &nbsp; <font color='#333333'>체형</font> <font color='#7F7F7F'>" +  TextUtils.htmlEncode(tett.getString("info_3"))+ "</font>"
                                )
                        );
                        // info_14 is shown as plain text, not HTML.
                        txtInsa.setText(tett.getString("info_14"));

                        txt_info_1.setText(tett.getString("info_1"));
                        txt_info_2.setText(tett.getString("info_2"));
                        txt_info_3.setText(tett.getString("info_3"));
                        txt_info_4.setText(tett.getString("info_4"));
                        txt_info_5.setText(tett.getString("info_5"));
                        txt_info_6.setText(tett.getString("info_6"));
                        txt_info_7.setText(tett.getString("info_7"));
                        txt_info_8.setText(tett.getString("info_8"));
                        txt_info_9.setText(tett.getString("info_9"));
                        txt_info_10.setText(tett.getString("info_10"));
                        txt_info_11.setText(tett.getString("info_11"));
                        txt_info_12.setText(tett.getString("info_12"));
                        txt_info_15.setText(tett.getString("info_15"));
                        txt_info_17.setText(tett.getString("info_17"));
                        txt_info_18.setText(tett.getString("info_18"));


                        // tblBasic is made visible only once the user object has been read
                        // successfully.
                        tblBasic.setVisibility(View.VISIBLE);

                        // A user_permit of "Y" shows the detail and photo tables. Any other value
                        // shows their "No" counterparts instead.
                        if(tett.getString("user_permit").equals("Y")) {
                            tblDetail.setVisibility(View.VISIBLE);
                            tblDetailNo.setVisibility(View.GONE);
                            tblPhoto.setVisibility(View.VISIBLE);
                            tblPhotoNo.setVisibility(View.GONE);
                        } else{
                            tblDetail.setVisibility(View.GONE);
                            tblDetailNo.setVisibility(View.VISIBLE);
                            tblPhoto.setVisibility(View.GONE);
                            tblPhotoNo.setVisibility(View.VISIBLE);
                        }

                        // This runs after the permit branch, so photo-only mode overrides it for
                        // the detail tables; tblPhoto and tblPhotoNo keep the permit result.
                        if(view_photo_only.equals("Y")){
                            txtInsa.setVisibility(View.GONE);
                            tblBasic.setVisibility(View.GONE);
                            tblDetail.setVisibility(View.GONE);
                            tblDetailNo.setVisibility(View.GONE);
                        }


                        // photo_list is read from the top-level reply, not from "user". If it is
                        // missing, the user fields stay filled and no photos are added.
                        JSONArray photolist = json.getJSONArray("photo_list");

                        if(photolist.length() > 0) {
                            for (int j = 0; j < photolist.length(); j++) {
                                // Each photo has its own try, so a bad entry is skipped and later
                                // entries are still added.
                                try {
                                    // 해당 위치에 있는 데이터를 가져온다
                                    final JSONObject tett2 = (JSONObject) photolist.get(j);

                                    // Each entry inflates a fresh layout_image row, with no parent
                                    // attached until the addView below.
                                    LinearLayout tableRow1 = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_image, null, false);
                                    ImageView imgPhoto1 = (ImageView) tableRow1.findViewById(R.id.img1);

                                    // Each thumbnail is resized to 200 by 200 and center-cropped,
                                    // then a color_man_border border is drawn around it.
                                    Picasso.with(context).load(tett2.getString("small_url")).resize(200, 200).centerCrop().transform(new BitmapBorderTrans(0, 15, getResources().getColor(R.color.color_man_border))).into(imgPhoto1);

                                    // tett2 is final so the listener can capture it; big_url is
                                    // read only when the thumbnail is tapped, and a missing key
                                    // then only prints the exception.
                                    imgPhoto1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            try {

                                                Intent intent = new Intent(Profile.this, PhotoViewAc.class);
                                                intent.putExtra("image_url", tett2.getString("big_url"));
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    // Rows are appended to layPhoto in photo_list order.
                                    layPhoto.addView(tableRow1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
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
