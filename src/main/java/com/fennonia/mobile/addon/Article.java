/*
 * Shows one member's article: onCreate binds the views, checks connectivity, and either starts the
 * HttpInfo background task or shows an offline alert. HttpInfo sends the stored login values and
 * the requested member id to the server in doInBackground, then leaves the parsed response in the
 * shared json, success and message fields. onPostExecute runs on the UI thread and reads those
 * fields to show a dialog or fill in the profile, the article text and the photo strip. The static
 * context field set in onCreate is what the task uses for dialogs, preferences and image loading,
 * so the task must start only after onCreate assigns it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fennonia.mobile.PrefUtil;
import com.fennonia.mobile.R;

import java.util.HashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article extends AppCompatActivity {
    /**
     * Set to the current activity in onCreate and read by HttpInfo for the progress dialog,
     * preference lookups, alert builders and Picasso; because it is static it refers to the most
     * recently created instance.
     */
    public static Context context = null;
    /**
     * Written on the background thread and read in onPostExecute; a null value means the request
     * produced no response and is reported as a connection problem.
     */
    private JSONObject json;
    private JBProgressDialog progressDialog;
    private ProgressDialog ringProgressDialog;

    /**
     * Status code from the response: onPostExecute treats 2 and 0 specially and any other value as
     * a loaded result.
     */
    private int success;
    private String message;
    private ImageView imgProfile,imgNew;
    private TableLayout tblBasic,tblDetail,tblPhoto,tblPhotoNo;
    private TableRow tblAge;
    private LinearLayout layPhoto;
    private TextView txtName,txtArea1,txtArea2,txtBasic,contents,hunting_title,hunting_area3,hunting_purpose,dosi,hunting_age,hunting_money;
    /**
     * view_mb_id names the member whose article is requested; view_photo_only set to "Y" hides the
     * basic info table after loading.
     */
    private String view_mb_id,view_photo_only;

    MultipartEntity entity;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.article);

        ((TextView) findViewById(R.id.txt_page_title)).setText("최근글 보기");
        RelativeLayout lay_back = (RelativeLayout)findViewById(R.id.lay_back);
        lay_back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );

    	// Must be assigned before HttpInfo executes, since onPreExecute and doInBackground both
    	// read it.
    	context = this;

        Intent intent = getIntent();
        view_mb_id = intent.getStringExtra("view_mb_id");
        view_photo_only = intent.getStringExtra("view_photo_only");
        // Defaulted to an empty string so the later equals("Y") check cannot fail when the extra
        // was not passed.
        if(view_photo_only == null) view_photo_only = "";

        imgProfile = (ImageView)findViewById(R.id.imgProfile);
        imgNew = (ImageView)findViewById(R.id.imgNew);
        txtName = (TextView)findViewById(R.id.txtName);
        txtArea1 = (TextView)findViewById(R.id.txtArea1);
        txtArea2 = (TextView)findViewById(R.id.txtArea2);
        txtBasic = (TextView)findViewById(R.id.txtBasic);
        contents = (TextView)findViewById(R.id.contents);

        hunting_title = (TextView)findViewById(R.id.hunting_title);
        hunting_area3 = (TextView)findViewById(R.id.hunting_area3);
        hunting_purpose = (TextView)findViewById(R.id.hunting_purpose);
        dosi = (TextView)findViewById(R.id.dosi);
        hunting_age = (TextView)findViewById(R.id.hunting_age);
        hunting_money = (TextView)findViewById(R.id.hunting_money);

        layPhoto = (LinearLayout)findViewById(R.id.layPhoto);
        tblPhotoNo = (TableLayout)findViewById(R.id.tblPhotoNo);
        tblPhoto = (TableLayout)findViewById(R.id.tblPhoto);
        tblBasic  = (TableLayout)findViewById(R.id.tblBasic);
        tblDetail = (TableLayout)findViewById(R.id.tblDetail);
        tblAge    = (TableRow)findViewById(R.id.tblAge);

        // When offline no request is made; the alert's button only closes the dialog and the
        // screen keeps its layout defaults.
        boolean isOnline = JBfunction.jbIsOnline(this);
        if(isOnline) {
            HttpInfo mt = new HttpInfo();
            mt.execute();

        }else{
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
            alt_bld.setMessage(R.string.internet).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog alert = alt_bld.show();
        }
    }

    /**
     * The String parameters and result are not used; doInBackground returns null and hands its
     * outcome to onPostExecute through the outer fields json, success and message.
     */
    private class HttpInfo extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = JBProgressDialog.show(context, true);
        }

        protected String doInBackground(String... args) {

            HashMap<String, String> params = new HashMap<String, String>();
            // The stored preference values under user_sno and user_uuid are sent as mb_id and
            // mb_token alongside the viewed member id and fixed device and app codes.
            params.put("mb_id",PrefUtil.getPreferences(context,"user_sno"));
            params.put("mb_token",PrefUtil.getPreferences(context,"user_uuid"));

            params.put("view_mb_id",view_mb_id);

            params.put("user_device","A");
            params.put("user_app_code","new1");

            // Blocking network call, which is why it sits in doInBackground rather than on the UI
            // thread.
            json = JBConn.httpRequest("http://m.app-server.example/nchat/article_get.php", params);

    		// If getInt succeeds but getString throws, success is updated while message keeps its
    		// earlier value.
    		if (json != null){
        		try {
                    success = json.getInt("success");
                    message = json.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        	}
            return null;
        }

        protected void onPostExecute(String file_url) {
			// The activity may have been closed while the request ran; returning here skips all
			// view and dialog work, including the dismiss below.
			if (isDestroyed()) return;

			if(progressDialog != null) progressDialog.dismiss();

    		if (json == null){
                JBfunction.Toast(Article.this,getString(R.string.internet_nogood));
			}else{

                // Status 2 shows an informational dialog whose button only closes it, leaving the
                // activity open with its empty views.
                if(success == 2) {   // 박물관 이용권
                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(Article.context);
                    alt_bld.setTitle("안내").setMessage("박물관 이용권을 구매해야 이용할 수 있습니다.\n지금 박물관 이용권 구매페이지로 이동 하시겠습니까?").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alert = alt_bld.show();


                } else if(success == 0) {
                    // Status 0 shows the server's message, and confirming it closes the activity.
                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(Article.context);
                    alt_bld.setTitle("안내").setMessage(message).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
                    AlertDialog alert = alt_bld.show();

                } else {
                    // Any key missing from user or article throws JSONException, caught at the end
                    // of this block, so views filled before the missing key keep their new values
                    // and the rest stay at their defaults.
                    try {
                        final JSONObject user = json.getJSONObject("user");
                        final JSONObject article = json.getJSONObject("article");

                        Picasso.with(context)
                                .load(user.getString("user_thum"))
                                .transform(new RoundedTransform())
                                .into(imgProfile);

                        // A user_sex of "2" picks the woman color for the nickname, any other
                        // value the man color; the age follows in parentheses.
                        if (user.getString("user_sex").equals("2")) {
                            txtName.setText(Html.fromHtml("<font color='"+context.getResources().getColor(R.color.color_woman)+"'><b>" + user.getString("user_nick") + "</b></font> (" + user.getString("user_age") + "세) "));
                        }else{
                            txtName.setText(Html.fromHtml("<font color='"+context.getResources().getColor(R.color.color_man)  +"'><b>" + user.getString("user_nick") + "</b></font> (" + user.getString("user_age") + "세) "));
                        }
                        if (user.getString("user_new").equals("Y")) {
                            imgNew.setImageDrawable(getResources().getDrawable(R.mipmap.icon_newmem_new));
                        }else{
                            imgNew.setImageDrawable(getResources().getDrawable(R.mipmap.blank_dot));
                        }
                        txtArea1.setText(user.getString("user_area1"));
                        txtArea2.setText(user.getString("user_area2"));
                        // The fields appear in the order info_1, info_2, info_4, info_3, so with
                        // info_1 "170" and info_2 "60" the text starts "키 170 몸무게 60".
                        txtBasic.setText( "키 " + user.getString("info_1") + " 몸무게 " + user.getString("info_2") + " 외모 " + user.getString("info_4") + " 체형 " + user.getString("info_3"));

                        contents.setText( Html.fromHtml(article.getString("contents")));


                        hunting_title.setText(article.getString("hunting_title"));
                        hunting_area3.setText(article.getString("hunting_area3"));
                        hunting_purpose.setText(article.getString("hunting_purpose") + " " + article.getString("hunting_purpose_ext"));
                        // The age row is shown for every hunting_gubun other than "1".
                        if(!article.getString("hunting_gubun").equals("1")) {
                            tblAge.setVisibility(View.VISIBLE);
                            hunting_age.setText(article.getString("hunting_age"));
                        }else{
                            tblAge.setVisibility(View.GONE);
                        }
                        dosi.setText(article.getString("dosi"));
                        hunting_money.setText(article.getString("hunting_money") + " " + article.getString("hunting_time"));

                        tblBasic.setVisibility(View.VISIBLE);

                        // user_permit "Y" reveals the detail and photo tables; otherwise only the
                        // tblPhotoNo table is shown in their place.
                        if(user.getString("user_permit").equals("Y")) {
                            tblDetail.setVisibility(View.VISIBLE);
                            tblPhoto.setVisibility(View.VISIBLE);
                            tblPhotoNo.setVisibility(View.GONE);
                        } else {
                            tblDetail.setVisibility(View.GONE);
                            tblPhoto.setVisibility(View.GONE);
                            tblPhotoNo.setVisibility(View.VISIBLE);
                        }
                        // Runs after tblBasic was made visible above, so "Y" overrides that and
                        // hides the basic table.
                        if(view_photo_only.equals("Y")) {
                            tblBasic.setVisibility(View.GONE);
                        }

                        // A missing photo_list throws into the outer catch, after all text fields
                        // have already been filled.
                        final JSONArray jArray = json.getJSONArray("photo_list");
                        if (jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {

                                // Declared final so the click listener below can capture it; each
                                // thumbnail's listener reads its own element's big_url.
                                final JSONObject photo;
                                // The inner try lets one malformed entry be skipped while later
                                // photos are still added.
                                try {
                                    photo = (JSONObject) jArray.get(i);

                                    LayoutInflater inflater = getLayoutInflater();
                                    // Inflated without a parent and then appended to layPhoto, so
                                    // thumbnails appear in the array's order.
                                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_image, null, false);

                                    ImageView photoView = (ImageView)layout.findViewById(R.id.img1);
                                    // Each thumbnail is loaded from small_url, resized to 200 by
                                    // 200, center-cropped and given a border in the man border
                                    // color.
                                    Picasso.with(context)
                                            .load(photo.getString("small_url"))
                                            .resize(200, 200)
                                            .centerCrop()
                                            .transform(new BitmapBorderTrans(0,15,getResources().getColor(R.color.color_man_border)))
                                            .into(photoView);

                                    photoView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Intent intent = new Intent(Article.this, PhotoViewAc.class);
                                                // big_url is read only when tapped; if it is missing
                                                // the exception is printed and no viewer is opened.
                                                intent.putExtra("image_url", photo.getString("big_url"));
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    layPhoto.addView(layout);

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
            return;
        }
    }


}
