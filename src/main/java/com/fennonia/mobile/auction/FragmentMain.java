/*
 * Shows the auction home screen as a support-library Fragment. On each resume, refresh clears four
 * section containers, four bid-row containers and the comment list, and hides four shortcut rows.
 * It then starts HttpInfo, which posts the stored user id and uuid and rebuilds the screen from
 * the JSON reply. Sections ch1 to ch4 each become a main card, plus a horizontal row of bid
 * thumbnails when bids exist, or an empty-state card when the section cannot be read; memo_list
 * becomes comment rows. The user's own text comments get edit and delete buttons, whose tasks call
 * refresh again on success. The tasks share the fields json, success, message and progressDialog
 * with the fragment.
 */
package com.fennonia.mobile.auction;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fennonia.mobile.PrefUtil;
import com.fennonia.mobile.R;
import com.fennonia.mobile.addon.BitmapBorderTrans;
import com.fennonia.mobile.addon.JBConn;
import com.fennonia.mobile.addon.JBProgressDialog;
import com.fennonia.mobile.addon.JBfunction;
import com.fennonia.mobile.addon.RoundedTransform;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMain extends Fragment {
    /**
     * Set from getActivity in both onCreate and onCreateView. It is the context every intent,
     * dialog, Picasso request and preference read in this class is built from, including inside
     * click listeners that run long after the reply arrived.
     */
    public Context context;
    public FragmentActivity activity;

    /**
     * Parsed reply of the last HttpInfo or HttpMemoEdit run. Each of those tasks overwrites it in
     * doInBackground with whatever JBConn.httpRequest returns, then reads it in onPostExecute, so
     * null there means that request produced no JSON reply.
     */
    private JSONObject json = null;
    /**
     * Status code parsed from the reply by HttpInfo and HttpMemoEdit. Only the value 1 leads to
     * rendering or to the success path; any other value takes the quiet or error branch.
     */
    private int success;
    private String message;
    /**
     * Read from preferences once per view creation in onCreateView. HttpDelete and HttpMemoEdit
     * send these fields, while HttpInfo reads the preferences again itself on every load.
     */
    private String user_sno;
    private String user_uuid;
    private String title;
    private String backColor;
    private String linkUrl;

    /**
     * One dialog slot shared by HttpInfo, HttpDelete and HttpMemoEdit. Each task's onPostExecute
     * dismisses whatever dialog is stored here when it is non-null, and only HttpDelete sets it
     * back to null.
     */
    private JBProgressDialog progressDialog;
    private Boolean viewOk;

    /**
     * The comment edit dialog built by callMemoBox. It is kept in a field so the cancel button and
     * HttpMemoEdit's success path can close it, and each callMemoBox call replaces it with a new
     * Dialog.
     */
    private Dialog mSupportInfoDialog;

    /**
     * One container per section, ch1 to ch4. After a successful load each gets either a
     * layout_main card or a layout_empty card.
     */
    private LinearLayout layCh1;
    private LinearLayout layCh2;
    private LinearLayout layCh3;
    private LinearLayout layCh4;

    /**
     * Containers for each section's horizontal row of bid thumbnails. A container stays empty when
     * its section has no bid_list entries.
     */
    private LinearLayout layMore1;
    private LinearLayout layMore2;
    private LinearLayout layMore3;
    private LinearLayout layMore4;

    private LinearLayout layComment;

    /**
     * Four shortcut rows, each holding two images. refresh hides the rows, and a reply with
     * success 1 shows them again.
     */
    private RelativeLayout layImg1;
    private ImageView img1_1;
    private ImageView img1_2;
    private RelativeLayout layImg2;
    private ImageView img2_1;
    private ImageView img2_2;
    private RelativeLayout layImg3;
    private ImageView img3_1;
    private ImageView img3_2;
    private RelativeLayout layImg4;
    private ImageView img4_1;
    private ImageView img4_2;

    private TextView txtNotice;
    private TextView txtTop;
    private TextView txtNextStart;
    private ImageView imgNextStart;
    private ImageView imgMain;

    private LinearLayout layNotice;

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes an early context before any view exists; onCreateView assigns it again.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        activity = getActivity();
        context = getActivity();

        // Both preference reads happen once per view. A value changed later is only picked up by
        // the edit and delete tasks after the view is recreated.
        user_sno = PrefUtil.getPreferences(context, "user_sno");
        user_uuid = PrefUtil.getPreferences(context, "user_uuid");

        layCh1 = (LinearLayout)view.findViewById(R.id.layCh1);
        layCh2 = (LinearLayout)view.findViewById(R.id.layCh2);
        layCh3 = (LinearLayout)view.findViewById(R.id.layCh3);
        layCh4 = (LinearLayout)view.findViewById(R.id.layCh4);

        layMore1 = (LinearLayout)view.findViewById(R.id.layMore1);
        layMore2 = (LinearLayout)view.findViewById(R.id.layMore2);
        layMore3 = (LinearLayout)view.findViewById(R.id.layMore3);
        layMore4 = (LinearLayout)view.findViewById(R.id.layMore4);

        layComment = (LinearLayout)view.findViewById(R.id.layComment);

        layImg1 = (RelativeLayout)view.findViewById(R.id.layImg1);
        img1_1 = (ImageView)view.findViewById(R.id.img1_1);
        img1_2 = (ImageView)view.findViewById(R.id.img1_2);
        layImg2 = (RelativeLayout)view.findViewById(R.id.layImg2);
        img2_1 = (ImageView)view.findViewById(R.id.img2_1);
        img2_2 = (ImageView)view.findViewById(R.id.img2_2);
        layImg3 = (RelativeLayout)view.findViewById(R.id.layImg3);
        img3_1 = (ImageView)view.findViewById(R.id.img3_1);
        img3_2 = (ImageView)view.findViewById(R.id.img3_2);
        layImg4 = (RelativeLayout)view.findViewById(R.id.layImg4);
        img4_1 = (ImageView)view.findViewById(R.id.img4_1);
        img4_2 = (ImageView)view.findViewById(R.id.img4_2);

        txtTop = (TextView)view.findViewById(R.id.txtTop);
        txtNextStart = (TextView)view.findViewById(R.id.txtNextStart);
        imgNextStart = (ImageView)view.findViewById(R.id.imgNextStart);
        imgMain = (ImageView)view.findViewById(R.id.imgMain);

        return view;
    }

    private void refresh() {
        // Clearing first keeps repeated resumes and reloads after edit or delete from appending a
        // second set of cards, bid rows and comments.
        layCh1.removeAllViews();
        layCh2.removeAllViews();
        layCh3.removeAllViews();
        layCh4.removeAllViews();

        layMore1.removeAllViews();
        layMore2.removeAllViews();
        layMore3.removeAllViews();
        layMore4.removeAllViews();

        layComment.removeAllViews();

        // The rows stay hidden until onPostExecute sees success 1, so a failed or rejected load
        // leaves no shortcuts on screen.
        layImg1.setVisibility(View.GONE);
        layImg2.setVisibility(View.GONE);
        layImg3.setVisibility(View.GONE);
        layImg4.setVisibility(View.GONE);

        // A fresh task is created on every call because an AsyncTask instance may only be executed
        // once.
        new HttpInfo().execute();
    }

    private class HttpInfo extends AsyncTask<String, String, String> {
        /**
         * Per-load values copied out of the reply. booking_title goes to the header, and
         * next_start_view chooses between the two screen modes in onPostExecute.
         */
        private String booking_title;
        private String next_start_view;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the request and stores the dialog in the shared field
            // so onPostExecute can dismiss it.
            progressDialog = JBProgressDialog.show(getActivity(), true);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, so it only builds the request and parses the reply; all
            // view work waits for onPostExecute.
            String url = "http://m.auction-app.example/nchat/auction_main.php";
            HashMap<String, String> post_data = new HashMap<String, String>();

            String user_sno = PrefUtil.getPreferences(context, "user_sno");
            String user_uuid = PrefUtil.getPreferences(context, "user_uuid");

            post_data.put("user_sno", user_sno);
            post_data.put("user_uuid", user_uuid);
            // The same constant device value is sent by all three tasks in this class.
            post_data.put("user_device", "A");

            // A null reply is left in json so that onPostExecute can show the connection toast.
            json = JBConn.httpRequest(url, post_data);

            if (json != null) {
                // Logs the whole reply at error level on every load.
                Log.e("FragmentMain", json.toString());
                try {
                    // getInt and getString throw when a key is missing, so parsing stops at the
                    // first absent key. The fields after it keep whatever they held before, and
                    // the catch only prints the trace.
                    success = json.getInt("success");
                    message = json.getString("message");
                    booking_title = json.getString("booking_title");
                    next_start_view = json.getString("next_start_view");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The result is unused; onPostExecute reads the fields set above.
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            // Returns early when the fragment is no longer attached, because getString,
            // getResources and startActivity all need an attached fragment.
            if (!isAdded()) return;
            if (progressDialog != null) progressDialog.dismiss();

            // With no reply only a toast appears, and the containers stay as refresh cleared them.
            if (json == null) {
                JBfunction.Toast(getActivity(), getString(R.string.internet_nogood));
                return;
            }

            // Any status other than 1 dismisses the progress dialog and renders nothing, without a
            // message.
            if (success == 1) {
                txtTop.setText(booking_title);

                // An empty next_start_view selects the bidding mode. It shows auction_main, the
                // imgNextStart write button, the shortcut images and the bid buttons on the cards.
                // A non-empty value such as an HTML snippet selects the waiting mode, which shows
                // auction_main2, that snippet rendered through Html.fromHtml, and the winner names
                // on the cards.
                if (next_start_view.equals("")) {
                    imgMain.setImageResource(R.mipmap.auction_main);
                    imgNextStart.setVisibility(View.VISIBLE);
                    imgNextStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AuctionWrite.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    imgMain.setImageResource(R.mipmap.auction_main2);
                    txtNextStart.setVisibility(View.VISIBLE);
                    txtNextStart.setText(Html.fromHtml(next_start_view));
                }

                // The row is always shown on success, but its two images only appear in bidding
                // mode. Their click listeners are attached in both modes and only work while the
                // image is visible.
                layImg1.setVisibility(View.VISIBLE);
                if (next_start_view.equals("")) {
                    img1_1.setVisibility(View.VISIBLE);
                }
                img1_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AuctionWrite.class);
                        startActivity(intent);
                    }
                });
                if (next_start_view.equals("")) img1_2.setVisibility(View.VISIBLE);
                img1_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the number of the section this row sits above, 1 here and 2 to 4
                        // in the rows below.
                        AuctionMain.fragmentReplace(1);
                    }
                });

                // The whole section is in one try block. A JSONException from a missing ch1 object
                // or any missing key lands in the catch below, which appends the empty-state card
                // to layCh1.
                try {
                    JSONObject jsonObject1 = json.getJSONObject("ch1");
                    // With a null root, the root element's layout_* attributes do not become
                    // LayoutParams, so addView gives the card layCh1's default parameters.
                    LinearLayout layoutMain = (LinearLayout)getLayoutInflater(null).inflate(R.layout.layout_main, null, false);

                    String ing = jsonObject1.getString("ing");
                    final String idx = jsonObject1.getString("idx");
                    final String p = jsonObject1.getString("booking_purpose");
                    String img_url = jsonObject1.getString("img_url");

                    ImageView userPhoto = (ImageView)layoutMain.findViewById(R.id.userPhoto);
                    TextView txtName = (TextView)layoutMain.findViewById(R.id.txtName);
                    TextView txtAge = (TextView)layoutMain.findViewById(R.id.txtAge);
                    TextView txtPriceName = (TextView)layoutMain.findViewById(R.id.txtPriceName);
                    TextView txtPrice = (TextView)layoutMain.findViewById(R.id.txtPrice);
                    TextView txtPriceNameB = (TextView)layoutMain.findViewById(R.id.txtPriceNameB);
                    TextView txtPriceB = (TextView)layoutMain.findViewById(R.id.txtPriceB);
                    TextView txtBidCount = (TextView)layoutMain.findViewById(R.id.txtBidCount);
                    TextView txtArea = (TextView)layoutMain.findViewById(R.id.txtArea);
                    TextView txtDetail = (TextView)layoutMain.findViewById(R.id.txtDetail);

                    // Every value is shown exactly as the server sends it, with no number or date
                    // formatting, so any formatting has to arrive in the strings themselves.
                    txtName.setText(jsonObject1.getString("mb_nick"));
                    txtAge.setText(jsonObject1.getString("mb_birth"));
                    txtPriceName.setText(jsonObject1.getString("price_name"));
                    txtPrice.setText(jsonObject1.getString("price"));
                    txtBidCount.setText(jsonObject1.getString("book_cnt_total"));
                    txtArea.setText(jsonObject1.getString("booking_area1"));
                    txtDetail.setText(jsonObject1.getString("booking_title"));

                    ImageView imgBid = (ImageView)layoutMain.findViewById(R.id.imgBid);
                    TextView txtGetName = (TextView)layoutMain.findViewById(R.id.txtGetName);

                    // Both branches copy the same price_name and price into the second price pair.
                    // They differ only in the extra view shown: a bid button opening AuctionView
                    // in bidding mode, or the HTML winner name in waiting mode.
                    if (next_start_view.equals("")) {
                        txtPriceNameB.setText(jsonObject1.getString("price_name"));
                        txtPriceB.setText(jsonObject1.getString("price"));
                        imgBid.setVisibility(View.VISIBLE);
                        imgBid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, AuctionView.class);
                                intent.putExtra("idx", idx);
                                intent.putExtra("p", p);
                                startActivity(intent);
                            }
                        });
                    } else {
                        txtPriceNameB.setText(jsonObject1.getString("price_name"));
                        txtPriceB.setText(jsonObject1.getString("price"));
                        txtGetName.setVisibility(View.VISIBLE);
                        txtGetName.setText(Html.fromHtml(jsonObject1.getString("booking_successful_name")));
                    }

                    // The photo is loaded only for a non-empty URL; otherwise the layout's own
                    // image stays. Picasso fetches it asynchronously, center-crops it to 210 by
                    // 160 pixels and then applies the border transform.
                    if (!img_url.equals("")) Picasso.with(context).load(img_url).resize(210, 160).centerCrop().transform(new BitmapBorderTrans(4, 0, Color.parseColor("#FFC047"))).into(userPhoto);
                    // Opens the same AuctionView screen as imgBid, with the section's idx and
                    // booking_purpose passed as extras "idx" and "p".
                    userPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AuctionView.class);
                            intent.putExtra("idx", idx);
                            intent.putExtra("p", p);
                            startActivity(intent);
                        }
                    });

                    // The card is added before bid_list is read, so it is already on screen when
                    // the bid row is built.
                    layCh1.addView(layoutMain);

                    // getJSONArray throws when bid_list is absent, which lands in the section's
                    // catch. An empty array adds nothing to layMore1.
                    JSONArray arrMore = jsonObject1.getJSONArray("bid_list");
                    if (arrMore.length() > 0) {
                        // Built in code: a horizontal LinearLayout that matches the parent's width
                        // and wraps its height, so all bid thumbnails of the section sit side by
                        // side in a single row.
                        LinearLayout ln = new LinearLayout(context);
                        ln.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ln.setOrientation(LinearLayout.HORIZONTAL);

                        for (int i = 0; i < arrMore.length(); i++) {
                            // Each bid has its own try, so one entry with a missing key is skipped
                            // while the rest of the row still fills.
                            try {
                                JSONObject jsonMore = (JSONObject) arrMore.get(i);

                                LinearLayout layoutMore = (LinearLayout) getLayoutInflater(null).inflate(R.layout.layout_more, null, false);

                                TextView txtName2 = (TextView) layoutMore.findViewById(R.id.txtName);
                                TextView txtPrice2 = (TextView) layoutMore.findViewById(R.id.txtPrice);
                                ImageView userPhoto2 = (ImageView) layoutMore.findViewById(R.id.userPhoto);

                                txtName2.setText(jsonMore.getString("mb_nick"));
                                // The two strings are joined with nothing between them. For
                                // example, amount "1200" and book_cnt_total "3" display as
                                // "12003", so any separator has to come from the strings
                                // themselves.
                                txtPrice2.setText(jsonMore.getString("amount") + jsonMore.getString("book_cnt_total"));
                                // Final copies so the click listener can capture this entry's own
                                // ids, not the section's.
                                final String idx2 = jsonMore.getString("idx");
                                final String p2 = jsonMore.getString("booking_purpose");
                                userPhoto2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, AuctionView.class);
                                        intent.putExtra("idx", idx2);
                                        intent.putExtra("p", p2);
                                        startActivity(intent);
                                    }
                                });

                                String img_url2 = jsonMore.getString("img_url");
                                // Thumbnails are center-cropped to 200 by 160, a little narrower
                                // than the main card's 210, and get their own border transform.
                                if (!img_url2.equals("")) Picasso.with(context).load(img_url2).resize(200, 160).centerCrop().transform(new BitmapBorderTrans(0, 0, Color.parseColor("#46C97E"))).into(userPhoto2);

                                ln.addView(layoutMore);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The row is added once, after the loop, holding every entry that parsed.
                        layMore1.addView(ln);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // Empty-state card whose write image opens AuctionWrite, the same target as
                    // the shortcut images and imgNextStart.
                    LinearLayout layoutEmpty = (LinearLayout)getLayoutInflater(null).inflate(R.layout.layout_empty, null, false);

                    ImageView imgWrite = (ImageView)layoutEmpty.findViewById(R.id.imgWrite);
                    imgWrite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AuctionWrite.class);
                            startActivity(intent);
                        }
                    });

                    layCh1.addView(layoutEmpty);
                }

                // Section 2 repeats section 1 with ch2, layCh2, layMore2 and the number 2. A
                // change to one section's rendering has to be repeated in all four blocks to keep
                // them identical.
                layImg2.setVisibility(View.VISIBLE);
                if (next_start_view.equals("")) img2_1.setVisibility(View.VISIBLE);
                img2_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AuctionWrite.class);
                        startActivity(intent);
                    }
                });
                if (next_start_view.equals("")) img2_2.setVisibility(View.VISIBLE);
                img2_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuctionMain.fragmentReplace(2);
                    }
                });

                // Same rules as ch1: a missing ch2 object or any missing key appends the
                // empty-state card to layCh2 through the catch below.
                try {
                    JSONObject jsonObject1 = json.getJSONObject("ch2");
                    LinearLayout layoutMain = (LinearLayout)getLayoutInflater(null).inflate(R.layout.layout_main, null, false);

                    String ing = jsonObject1.getString("ing");
                    final String idx = jsonObject1.getString("idx");
                    final String p = jsonObject1.getString("booking_purpose");
                    String img_url = jsonObject1.getString("img_url");

                    ImageView userPhoto = (ImageView)layoutMain.findViewById(R.id.userPhoto);
                    TextView txtName = (TextView)layoutMain.findViewById(R.id.txtName);
                    TextView txtAge = (TextView)layoutMain.findViewById(R.id.txtAge);
                    TextView txtPriceName = (TextView)layoutMain.findViewById(R.id.txtPriceName);
                    TextView txtPrice = (TextView)layoutMain.findViewById(R.id.txtPrice);
                    TextView txtPriceNameB = (TextView)layoutMain.findViewById(R.id.txtPriceNameB);
                    TextView txtPriceB = (TextView)layoutMain.findViewById(R.id.txtPriceB);
                    TextView txtBidCount = (TextView)layoutMain.findViewById(R.id.txtBidCount);
                    TextView txtArea = (TextView)layoutMain.findViewById(R.id.txtArea);
                    TextView txtDetail = (TextView)layoutMain.findViewById(R.id.txtDetail);

                    txtName.setText(jsonObject1.getString("mb_nick"));
                    txtAge.setText(jsonObject1.getString("mb_birth"));
                    txtPriceName.setText(jsonObject1.getString("price_name"));
                    txtPrice.setText(jsonObject1.getString("price"));
                    txtBidCount.setText(jsonObject1.getString("book_cnt_total"));
                    txtArea.setText(jsonObject1.getString("booking_area1"));
                    txtDetail.setText(jsonObject1.getString("booking_title"));

                    ImageView imgBid = (ImageView)layoutMain.findViewById(R.id.imgBid);
                    TextView txtGetName = (TextView)layoutMain.findViewById(R.id.txtGetName);

                    if (next_start_view.equals("")) {
                        txtPriceNameB.setText(jsonObject1.getString("price_name"));
                        txtPriceB.setText(jsonObject1.getString("price"));
                        imgBid.setVisibility(View.VISIBLE);
                        imgBid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, AuctionView.class);
                                intent.putExtra("idx", idx);
                                intent.putExtra("p", p);
                                startActivity(intent);
                            }
                        });
                    } else {
                        txtPriceNameB.setText(jsonObject1.getString("price_name"));
                        txtPriceB.setText(jsonObject1.getString("price"));
                        txtGetName.setVisibility(View.VISIBLE);
                        txtGetName.setText(Html.fromHtml(jsonObject1.getString("booking_successful_name")));
                    }
                    // Same 210 by 160 load and border transform as ch1, skipped when img_url is
                    // empty.
                    if (!img_url.equals("")) Picasso.with(context).load(img_url).resize(210, 160).centerCrop().transform(new BitmapBorderTrans(4, 0, Color.parseColor("#FFC047"))).into(userPhoto);
                    userPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AuctionView.class);
                            intent.putExtra("idx", idx);
                            intent.putExtra("p", p);
                            startActivity(intent);
                        }
                    });

                    layCh2.addView(layoutMain);

                    // Bids for section 2 go into their own horizontal row in layMore2, added only
                    // when the array is non-empty.
                    JSONArray arrMore = jsonObject1.getJSONArray("bid_list");
                    if (arrMore.length() > 0) {
                        LinearLayout ln = new LinearLayout(context);
                        ln.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ln.setOrientation(LinearLayout.HORIZONTAL);

                        for (int i = 0; i < arrMore.length(); i++) {
                            try {
                                JSONObject jsonMore = (JSONObject) arrMore.get(i);

                                LinearLayout layoutMore = (LinearLayout) getLayoutInflater(null).inflate(R.layout.layout_more, null, false);

                                TextView txtName2 = (TextView) layoutMore.findViewById(R.id.txtName);
                                TextView txtPrice2 = (TextView) layoutMore.findViewById(R.id.txtPrice);
                                ImageView userPhoto2 = (ImageView) layoutMore.findViewById(R.id.userPhoto);

                                txtName2.setText(jsonMore.getString("mb_nick"));
                                // Joined without a separator, exactly as in ch1.
                                txtPrice2.setText(jsonMore.getString("amount") + jsonMore.getString("book_cnt_total"));
                                final String idx2 = jsonMore.getString("idx");
                                final String p2 = jsonMore.getString("booking_purpose");
                                userPhoto2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, AuctionView.class);
                                        intent.putExtra("idx", idx2);
                                        intent.putExtra("p", p2);
                                        startActivity(intent);
                                    }
                                });

                                String img_url2 = jsonMore.getString("img_url");
                                if (!img_url2.equals("")) Picasso.with(context).load(img_url2).resize(200, 160).centerCrop().transform(new BitmapBorderTrans(0, 0, Color.parseColor("#46C97E"))).into(userPhoto2);

                                ln.addView(layoutMore);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        layMore2.addView(ln);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    LinearLayout layoutEmpty = (LinearLayout)getLayoutInflater(null).inflate(R.layout.layout_empty, null, false);

                    ImageView imgWrite = (ImageView)layoutEmpty.findViewById(R.id.imgWrite);
                    imgWrite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AuctionWrite.class);
                            startActivity(intent);
                        }
                    });

                    layCh2.addView(layoutEmpty);
                }

                // Section 3 follows the same pattern, with ch3, layCh3, layMore3 and the number 3.
                layImg3.setVisibility(View.VISIBLE);
                if (next_start_view.equals("")) img3_1.setVisibility(View.VISIBLE);
                img3_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AuctionWrite.class);
                        startActivity(intent);
                    }
                });
                if (next_start_view.equals("")) img3_2.setVisibility(View.VISIBLE);
                img3_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuctionMain.fragmentReplace(3);
                    }
                });

                // A JSONException anywhere in this block shows layout_empty in layCh3 instead of
                // the card.
                try {
                    JSONObject jsonObject1 = json.getJSONObject("ch3");
                    LinearLayout layoutMain = (LinearLayout)getLayoutInflater(null).inflate(R.layout.layout_main, null, false);

                    String ing = jsonObject1.getString("ing");
                    final String idx = jsonObject1.getString("idx");
                    final String p = jsonObject1.getString("booking_purpose");
                    String img_url = jsonObject1.getString("img_url");

                    ImageView userPhoto = (ImageView)layoutMain.findViewById(R.id.userPhoto);
                    TextView txtName = (TextView)layoutMain.findViewById(R.id.txtName);
                    TextView txtAge = (TextView)layoutMain.findViewById(R.id.txtAge);
                    TextView txtPriceName = (TextView)layoutMain.findViewById(R.id.txtPriceName);
                    TextView txtPrice = (TextView)layoutMain.findViewById(R.id.txtPrice);
                    TextView txtPriceNameB = (TextView)layoutMain.findViewById(R.id.txtPriceNameB);
                    TextView txtPriceB = (TextView)layoutMain.findViewById(R.id.txtPriceB);
                    TextView txtBidCount = (TextView)layoutMain.findViewById(R.id.txtBidCount);
                    TextView txtArea = (TextView)layoutMain.findViewById(R.id.txtArea);
                    TextView txtDetail = (TextView)layoutMain.findViewById(R.id.txtDetail);

                    txtName.setText(jsonObject1.getString("mb_nick"));
                    txtAge.setText(jsonObject1.getString("mb_birth"));
                    txtPriceName.setText(jsonObject1.getString("price_name"));
                    txtPrice.setText(jsonObject1.getString("price"));
                    txtBidCount.setText(jsonObject1.getString("book_cnt_total"));
                    txtArea.setText(jsonObject1.getString("booking_area1"));
                    txtDetail.setText(jsonObject1.getString("booking_title"));

                    ImageView imgBid = (ImageView)layoutMain.findViewById(R.id.imgBid);
                    TextView txtGetName = (TextView)layoutMain.findViewById(R.id.txtGetName);

                    if (next_start_view.equals("")) {
                        txtPriceNameB.setText(jsonObject1.getString("price_name"));
                        txtPriceB.setText(jsonObject1.getString("price"));
                        imgBid.setVisibility(View.VISIBLE);
                        imgBid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, AuctionView.class);
                                intent.putExtra("idx", idx);
                                intent.putExtra("p", p);
                                startActivity(intent);
                            }
                        });
                    } else {
                        txtPriceNameB.setText(jsonObject1.getString("price_name"));
                        txtPriceB.setText(jsonObject1.getString("price"));
                        txtGetName.setVisibility(View.VISIBLE);
                        txtGetName.setText(Html.fromHtml(jsonObject1.getString("booking_successful_name")));
                    }

                    if (!img_url.equals("")) Picasso.with(context).load(img_url).resize(210, 160).centerCrop().transform(new BitmapBorderTrans(4, 0, Color.parseColor("#FFC047"))).into(userPhoto);
                    userPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AuctionView.class);
                            intent.putExtra("idx", idx);
                            intent.putExtra("p", p);
                            startActivity(intent);
                        }
                    });

                    layCh3.addView(layoutMain);

                    JSONArray arrMore = jsonObject1.getJSONArray("bid_list");
                    if (arrMore.length() > 0) {
                        LinearLayout ln = new LinearLayout(context);
                        ln.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ln.setOrientation(LinearLayout.HORIZONTAL);

                        for (int i = 0; i < arrMore.length(); i++) {
                            try {
                                JSONObject jsonMore = (JSONObject) arrMore.get(i);

                                LinearLayout layoutMore = (LinearLayout) getLayoutInflater(null).inflate(R.layout.layout_more, null, false);

                                TextView txtName2 = (TextView) layoutMore.findViewById(R.id.txtName);
                                TextView txtPrice2 = (TextView) layoutMore.findViewById(R.id.txtPrice);
                                ImageView userPhoto2 = (ImageView) layoutMore.findViewById(R.id.userPhoto);

                                txtName2.setText(jsonMore.getString("mb_nick"));
                                // Amount and count are concatenated directly, as in the other
                                // sections.
                                txtPrice2.setText(jsonMore.getString("amount") + jsonMore.getString("book_cnt_total"));
                                final String idx2 = jsonMore.getString("idx");
                                final String p2 = jsonMore.getString("booking_purpose");
                                userPhoto2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, AuctionView.class);
                                        intent.putExtra("idx", idx2);
                                        intent.putExtra("p", p2);
                                        startActivity(intent);
                                    }
                                });

                                String img_url2 = jsonMore.getString("img_url");
                                if (!img_url2.equals("")) Picasso.with(context).load(img_url2).resize(200, 160).centerCrop().transform(new BitmapBorderTrans(0, 0, Color.parseColor("#46C97E"))).into(userPhoto2);

                                ln.addView(layoutMore);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        layMore3.addView(ln);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    LinearLayout layoutEmpty = (LinearLayout)getLayoutInflater(null).inflate(R.layout.layout_empty, null, false);

                    ImageView imgWrite = (ImageView)layoutEmpty.findViewById(R.id.imgWrite);
                    imgWrite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AuctionWrite.class);
                            startActivity(intent);
                        }
                    });

                    layCh3.addView(layoutEmpty);
                }

                // Section 4, the last repeat, with ch4, layCh4, layMore4 and the number 4.
                layImg4.setVisibility(View.VISIBLE);
                if (next_start_view.equals("")) img4_1.setVisibility(View.VISIBLE);
                img4_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AuctionWrite.class);
                        startActivity(intent);
                    }
                });
                if (next_start_view.equals("")) img4_2.setVisibility(View.VISIBLE);
                img4_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuctionMain.fragmentReplace(4);
                    }
                });

                // Failure to read ch4 or any of its keys leads to the empty-state card in layCh4.
                try {
                    JSONObject jsonObject1 = json.getJSONObject("ch4");
                    LinearLayout layoutMain = (LinearLayout)getLayoutInflater(null).inflate(R.layout.layout_main, null, false);

                    String ing = jsonObject1.getString("ing");
                    final String idx = jsonObject1.getString("idx");
                    final String p = jsonObject1.getString("booking_purpose");
                    String img_url = jsonObject1.getString("img_url");

                    ImageView userPhoto = (ImageView)layoutMain.findViewById(R.id.userPhoto);
                    TextView txtName = (TextView)layoutMain.findViewById(R.id.txtName);
                    TextView txtAge = (TextView)layoutMain.findViewById(R.id.txtAge);
                    TextView txtPriceName = (TextView)layoutMain.findViewById(R.id.txtPriceName);
                    TextView txtPrice = (TextView)layoutMain.findViewById(R.id.txtPrice);
                    TextView txtPriceNameB = (TextView)layoutMain.findViewById(R.id.txtPriceNameB);
                    TextView txtPriceB = (TextView)layoutMain.findViewById(R.id.txtPriceB);
                    TextView txtBidCount = (TextView)layoutMain.findViewById(R.id.txtBidCount);
                    TextView txtArea = (TextView)layoutMain.findViewById(R.id.txtArea);
                    TextView txtDetail = (TextView)layoutMain.findViewById(R.id.txtDetail);

                    txtName.setText(jsonObject1.getString("mb_nick"));
                    txtAge.setText(jsonObject1.getString("mb_birth"));
                    txtPriceName.setText(jsonObject1.getString("price_name"));
                    txtPrice.setText(jsonObject1.getString("price"));
                    txtBidCount.setText(jsonObject1.getString("book_cnt_total"));
                    txtArea.setText(jsonObject1.getString("booking_area1"));
                    txtDetail.setText(jsonObject1.getString("booking_title"));

                    ImageView imgBid = (ImageView)layoutMain.findViewById(R.id.imgBid);
                    TextView txtGetName = (TextView)layoutMain.findViewById(R.id.txtGetName);

                    if (next_start_view.equals("")) {
                        txtPriceNameB.setText(jsonObject1.getString("price_name"));
                        txtPriceB.setText(jsonObject1.getString("price"));
                        imgBid.setVisibility(View.VISIBLE);
                        imgBid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, AuctionView.class);
                                intent.putExtra("idx", idx);
                                intent.putExtra("p", p);
                                startActivity(intent);
                            }
                        });
                    } else {
                        txtPriceNameB.setText(jsonObject1.getString("price_name"));
                        txtPriceB.setText(jsonObject1.getString("price"));
                        txtGetName.setVisibility(View.VISIBLE);
                        txtGetName.setText(Html.fromHtml(jsonObject1.getString("booking_successful_name")));
                    }

                    if (!img_url.equals("")) Picasso.with(context).load(img_url).resize(210, 160).centerCrop().transform(new BitmapBorderTrans(4, 0, Color.parseColor("#FFC047"))).into(userPhoto);
                    userPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AuctionView.class);
                            intent.putExtra("idx", idx);
                            intent.putExtra("p", p);
                            startActivity(intent);
                        }
                    });

                    layCh4.addView(layoutMain);

                    JSONArray arrMore = jsonObject1.getJSONArray("bid_list");
                    if (arrMore.length() > 0) {
                        LinearLayout ln = new LinearLayout(context);
                        ln.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ln.setOrientation(LinearLayout.HORIZONTAL);

                        for (int i = 0; i < arrMore.length(); i++) {
                            try {
                                JSONObject jsonMore = (JSONObject) arrMore.get(i);

                                LinearLayout layoutMore = (LinearLayout) getLayoutInflater(null).inflate(R.layout.layout_more, null, false);

                                TextView txtName2 = (TextView) layoutMore.findViewById(R.id.txtName);
                                TextView txtPrice2 = (TextView) layoutMore.findViewById(R.id.txtPrice);
                                ImageView userPhoto2 = (ImageView) layoutMore.findViewById(R.id.userPhoto);

                                txtName2.setText(jsonMore.getString("mb_nick"));
                                // Same direct concatenation of amount and book_cnt_total.
                                txtPrice2.setText(jsonMore.getString("amount") + jsonMore.getString("book_cnt_total"));
                                final String idx2 = jsonMore.getString("idx");
                                final String p2 = jsonMore.getString("booking_purpose");
                                userPhoto2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, AuctionView.class);
                                        intent.putExtra("idx", idx2);
                                        intent.putExtra("p", p2);
                                        startActivity(intent);
                                    }
                                });

                                String img_url2 = jsonMore.getString("img_url");
                                if (!img_url2.equals("")) Picasso.with(context).load(img_url2).resize(200, 160).centerCrop().transform(new BitmapBorderTrans(0, 0, Color.parseColor("#46C97E"))).into(userPhoto2);

                                ln.addView(layoutMore);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        layMore4.addView(ln);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    LinearLayout layoutEmpty = (LinearLayout)getLayoutInflater(null).inflate(R.layout.layout_empty, null, false);

                    ImageView imgWrite = (ImageView)layoutEmpty.findViewById(R.id.imgWrite);
                    imgWrite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AuctionWrite.class);
                            startActivity(intent);
                        }
                    });

                    layCh4.addView(layoutEmpty);
                }

                // A missing memo_list key is caught just below and leaves layComment empty, while
                // the sections above stay rendered.
                try {
                    JSONArray arrComment = json.getJSONArray("memo_list");
                    if (arrComment.length() > 0) {
                        for (int i = 0; i < arrComment.length(); i++) {
                            try {
                                // Each comment is parsed in its own try, so one comment with a
                                // missing key is skipped and the others still appear, in the order
                                // the array gives them.
                                JSONObject jsonComment = (JSONObject) arrComment.get(i);
                                LinearLayout layoutMemo = (LinearLayout) getLayoutInflater(null).inflate(R.layout.layout_memo, null, false);
                                String memoIdx = jsonComment.getString("memo_idx");
                                final String memoMessage = jsonComment.getString("message");

                                TextView txtName = (TextView) layoutMemo.findViewById(R.id.txtName);
                                TextView txtAge = (TextView) layoutMemo.findViewById(R.id.txtAge);
                                TextView txtDate = (TextView) layoutMemo.findViewById(R.id.txtDate);
                                TextView txtMemo = (TextView) layoutMemo.findViewById(R.id.txtMemo);
                                TextView txtBid = (TextView) layoutMemo.findViewById(R.id.txtBid);
                                TextView txtIP = (TextView) layoutMemo.findViewById(R.id.txtIP);
                                ImageView imgEdit = (ImageView) layoutMemo.findViewById(R.id.imgEdit);
                                ImageView imgDel = (ImageView) layoutMemo.findViewById(R.id.imgDel);
                                final ImageView userPhoto3 = (ImageView) layoutMemo.findViewById(R.id.userPhoto3);

                                // This plain nickname is overwritten just below by a colored
                                // version.
                                txtName.setText(jsonComment.getString("mb_nick"));
                                txtAge.setText(jsonComment.getString("mb_birth"));
                                txtDate.setText(jsonComment.getString("insdt"));
                                txtMemo.setText(jsonComment.getString("message"));
                                // Only the value "2" picks color_woman; any other value, for
                                // example "1" or "0", picks color_man. A missing mb_sex key throws
                                // and skips the whole comment.
                                if (!jsonComment.getString("mb_sex").equals("2")) {
                                    // getColor returns a packed ARGB int, and it is inserted into
                                    // the font tag's color attribute as a decimal number.
                                    txtName.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.color_man) + "'>" + jsonComment.getString("mb_nick") + "</font> "));
                                } else {
                                    txtName.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.color_woman) + "'>" + jsonComment.getString("mb_nick") + "</font> "));
                                }

                                String img_url = jsonComment.getString("img_url");
                                // The avatar is loaded and rounded asynchronously by Picasso with
                                // RoundedTransform, without a resize.
                                Picasso.with(getActivity()).load(img_url).transform(new RoundedTransform()).into(userPhoto3);

                                // All four optional views are hidden first, and the branch below
                                // shows only those that fit this comment.
                                imgEdit.setVisibility(View.GONE);
                                imgDel.setVisibility(View.GONE);

                                txtBid.setVisibility(View.GONE);
                                txtIP.setVisibility(View.GONE);

                                // For comments of type "T", the edit and delete buttons appear
                                // only when the stored user_sno string equals the comment's mb_id
                                // exactly, for example "105" and "105". Other users' comments of
                                // that type show neither button.
                                if (jsonComment.getString("memo_type").equals("T")) {
                                    if (PrefUtil.getPreferences(context, "user_sno").equals(jsonComment.getString("mb_id"))) {
                                        imgEdit.setVisibility(View.VISIBLE);
                                        imgDel.setVisibility(View.VISIBLE);

                                        // Copies of memoIdx are made final so the anonymous
                                        // listeners can capture them.
                                        final String finalMemoIdx = memoIdx;
                                        imgEdit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                callMemoBox(finalMemoIdx, memoMessage);
                                            }
                                        });

                                        final String finalMemoIdx1 = memoIdx;
                                        imgDel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Confirmation dialog: the positive button checks
                                                // connectivity and deletes, and the negative button
                                                // only closes the dialog.
                                                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
                                                alert_confirm.setTitle("삭제 확인");
                                                alert_confirm.setMessage("댓글을 삭제 하시겠습니까?");
                                                alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The connectivity check happens before the task
                                                        // starts; offline, only the R.string.internet
                                                        // message is shown and nothing is sent.
                                                        if (JBfunction.jbIsOnline(getActivity())) {
                                                            new HttpDelete().execute(finalMemoIdx1);
                                                        } else {
                                                            new AlertDialog.Builder(getActivity())
                                                                    .setMessage(R.string.internet)
                                                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                        }
                                                                    }).show();
                                                        }
                                                    }
                                                }).setNegativeButton("취소",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        }
                                                );
                                                alert_confirm.show();
                                            }
                                        });
                                    }
                                } else {
                                    // Comments of any other type show the money value in txtBid
                                    // and reveal txtIP without setting its text here.
                                    txtBid.setText(jsonComment.getString("money"));
                                    txtBid.setVisibility(View.VISIBLE);
                                    txtIP.setVisibility(View.VISIBLE);
                                }

                                layComment.addView(layoutMemo);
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

    // 댓글 삭제 하기
    private class HttpDelete extends AsyncTask<String, String, String> {
        /**
         * Stays 0 unless a reply arrives with success; no reply or a missing key also leaves 0,
         * which leads to the error dialog.
         */
        private int deleteSuccess;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new progress dialog is shown only when the shared slot is empty.
            if (progressDialog == null) {
                progressDialog = JBProgressDialog.show(context, true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String url = "http://m.auction-app.example/nchat/auction_memo_delete.php";
            HashMap<String, String> post_data = new HashMap<String, String>();

            // Uses the id and uuid read in onCreateView. The comment index arrives as the task's
            // only parameter.
            post_data.put("user_sno", user_sno);
            post_data.put("user_uuid", user_uuid);
            post_data.put("memo_idx", params[0]);
            post_data.put("user_device", "A");
            // A local reply variable, so the delete result never overwrites the shared json field.
            JSONObject json = JBConn.httpRequest(url, post_data);
            if (json != null) {
                try {
                    deleteSuccess = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            // Same attachment guard as HttpInfo, needed before touching resources or dialogs.
            if (!isAdded()) return;
            // Setting the slot back to null lets the next HttpDelete run show its own dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (deleteSuccess == 1) {
                JBfunction.Toast(getActivity(), "삭제 되었습니다.");

                // A successful delete reloads the whole screen through refresh, which clears every
                // container and runs HttpInfo again.
                refresh();
            } else {
                // Any result other than 1 shows the same fixed error text, with no detail from the
                // server.
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
                alert_confirm.setMessage("오류").setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alert_confirm.show();
            }
        }
    }

    private void callMemoBox(String memoIdx, String memoMessage) {
        // Inflated with a null root because the layout becomes the dialog's whole content through
        // setContentView below.
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.custom_dialog_memo, null);

        final EditText edtMessage = (EditText)layout.findViewById(R.id.edtMessage);
        Button btLeft = (Button)layout.findViewById(R.id.bt_left);
        Button btRight = (Button)layout.findViewById(R.id.bt_right);

        // The field starts with the current comment text so the user edits it in place.
        edtMessage.setText(memoMessage);

        // The left button only closes the dialog; nothing is sent.
        btLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSupportInfoDialog != null) {
                    mSupportInfoDialog.dismiss();
                }
            }
        });

        final String finalMemoIdx = memoIdx;
        btRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before both checks, so input made only of spaces counts as
                // empty.
                String bid_comment = edtMessage.getText().toString().trim();

                // Empty input shows a notice whose button moves focus back to the field. The edit
                // dialog stays open.
                if (bid_comment.length() == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("입력된 메세지가 없습니다.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,	int which) {
                                    edtMessage.requestFocus();
                                }
                            }).show();
                    return;
                } else if (bid_comment.length() > 200) {
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
                    // The notice includes the current count, for example a trimmed 215-character
                    // text is reported as 215. Then focus returns to the field and nothing is
                    // sent.
                    alert_confirm.setTitle("안내").setMessage("작성 가능한 내용길이는 200자 까지 입니다.\n" + "(현재 " + Integer.toString(bid_comment.length()) + "자 입력)").setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    edtMessage.requestFocus();
                                }
                            });
                    alert_confirm.show();
                    return;
                }

                // Offline, only a notice appears; the dialog stays open so the text is kept for a
                // retry.
                if (JBfunction.jbIsOnline(getActivity())) {
                    // The comment index and trimmed text arrive in doInBackground as params[0] and
                    // params[1].
                    new HttpMemoEdit().execute(finalMemoIdx, bid_comment);
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.internet)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            }
        });

        // Each call creates a new dialog and stores it in the field.
        mSupportInfoDialog = new Dialog(context);
        mSupportInfoDialog.setCancelable(true);
        // requestWindowFeature has to come before setContentView, or Android raises an exception.
        mSupportInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets only the custom layout's own shape show.
        mSupportInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mSupportInfoDialog.setContentView(layout);
        mSupportInfoDialog.show();
    }

    // 댓글 수정 하기
    private class HttpMemoEdit extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Always shows a new dialog and stores it in the shared slot, replacing any reference
            // that was there.
            progressDialog = JBProgressDialog.show(context, true);
        }

        @Override
        protected String doInBackground(String... params) {
            String url = "http://m.auction-app.example/nchat/auction_memo_edit.php";
            HashMap<String, String> post_data = new HashMap<String, String>();

            post_data.put("user_sno", user_sno);
            post_data.put("user_uuid", user_uuid);
            post_data.put("memo_idx", params[0]);
            post_data.put("bid_comment", params[1]);
            post_data.put("user_device", "A");
            // Writes the shared json field that HttpInfo also uses; onPostExecute reads it back to
            // tell a missing reply from a rejected one.
            json = JBConn.httpRequest(url, post_data);

            if (json != null) {
                try {
                    // The server's message is kept for the failure dialog below; parsing stops at
                    // the first missing key.
                    message = json.getString("message");
                    success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            if (!isAdded()) return;
            if (progressDialog != null) progressDialog.dismiss();

            // With no reply only a toast appears, and the edit dialog stays open so the user can
            // try again.
            if (json == null) {
                JBfunction.Toast(getActivity(), getString(R.string.internet_nogood));
                return;
            }

            // On success the edit dialog is closed before the toast, and refresh reloads the
            // screen so the edited text appears.
            if (success == 1) {
                if (mSupportInfoDialog != null) {
                    mSupportInfoDialog.dismiss();
                }

                JBfunction.Toast(getActivity(), "수정 되었습니다.");

                refresh();
            } else {
                // Rejection shows the server's own message and leaves the edit dialog open for
                // changes.
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
                alert_confirm.setTitle("안내").setMessage(message).setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alert_confirm.show();
            }
        }
    }
}
