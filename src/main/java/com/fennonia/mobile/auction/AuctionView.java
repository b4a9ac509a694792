/*
 * Shows one time-auction listing and lets the signed-in user place a bid and post, edit or delete
 * comments on it. onCreate wires the views and buttons, and onResume calls refresh, which clears
 * both row lists and starts HttpInfo to reload the listing; every successful bid, comment, edit or
 * delete ends by calling refresh again. Each server call is an AsyncTask that builds a
 * form-parameter map with the stored user_sno and user_uuid, posts it through JBConn.httpRequest,
 * parses the JSON reply in the background and updates the screen in onPostExecute. HttpMemoEdit,
 * HttpMemo, HttpBid and HttpInfo share the activity fields json, success and message, while
 * HttpDelete keeps its reply in its own variables.
 */
package com.fennonia.mobile.auction;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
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
import com.fennonia.mobile.addon.PhotoViewAc;
import com.fennonia.mobile.addon.RoundedTransform;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single auction, identified by the idx and p extras of the launching intent; every
 * request task is an inner class so it can read those values and the session fields directly.
 */
public class AuctionView extends AppCompatActivity {
    /**
     * Status text from the last reply; HttpMemo, HttpBid and HttpInfo show it through
     * Html.fromHtml on success, and the failure dialogs show it as plain text.
     */
    private String  message;
    /**
     * Status code from the last reply; its meaning depends on the task: HttpInfo and HttpMemoEdit
     * treat only 1 as success, HttpMemo treats only 0 as failure, and HttpBid also uses 2.
     */
    private int     success;
    private int     count = 0;
    /**
     * Read once from preferences in onCreate and sent with the bid, comment, edit and delete
     * requests; HttpInfo reads the preferences again instead.
     */
    private String  user_sno, user_uuid;
    private Button  btnMemo;
    private EditText edtMemo, edtComment, edtPrice;
    private LinearLayout layComment, layBidList;
    private TextView pageTitle;

    /**
     * idx and p come from the intent and go with every listing, bid, comment and delete request;
     * HttpInfo replaces idx with the value the server returns.
     */
    private String  idx  = "", p    = "", gubun;

    private ImageView   user_photo;
    private ImageView   user_photo1;
    private ImageView   user_photo2;
    private ImageView   user_photo3;
    private ImageView   user_photo4;
    private TextView    txtTitle, txtName, txtAge, txtPrice, txtPriceStart, txtArea, txtUnit, txtInfo, txtPurpose, txtStyle, txtBookTitle;
    private TextView    txtContents, txtEndTime, txtRemainTime, txtBidCount, txtNotice, txtDetail;

    /**
     * Holds the most recent comment-edit dialog so its cancel button and a successful HttpMemoEdit
     * can dismiss it.
     */
    private Dialog  mSupportInfoDialog;
    private Boolean viewOk;
    /**
     * Points at the current activity from onCreate on; dialogs, Picasso loads, preference reads
     * and photo-viewer launches throughout the class go through it.
     */
    public static Context context;
    /**
     * Last parsed reply of the shared-field tasks; onPostExecute treats null as a failed
     * connection and shows the internet_nogood toast.
     */
    private JSONObject json;
    private JSONObject jsonArea1;
    private JSONObject jsonArea2;
    MultipartEntity entity;

    /**
     * Spinner shown by each task in onPreExecute and dismissed in onPostExecute.
     */
    private JBProgressDialog progressDialog;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * onResume runs after onCreate, so the first load of the listing happens here, and the listing
     * reloads each time the activity returns to the foreground, for example after the photo viewer
     * closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or each lookup would return
        // null.
        setContentView(R.layout.auction_view);
        Intent intent = getIntent();
        // Missing extras leave idx and p null; they are still put into the request maps as they
        // are.
        idx = intent.getStringExtra("idx");
        p   = intent.getStringExtra("p");

        pageTitle   = (TextView)findViewById(R.id.txt_page_title);
        pageTitle.setText("시간경매");

        RelativeLayout layBack = (RelativeLayout) findViewById(R.id.lay_back);
        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set before the preference reads on the next lines because they take this context.
        AuctionView.context = this;
        user_sno    = PrefUtil.getPreferences(AuctionView.context, "user_sno");
        user_uuid   = PrefUtil.getPreferences(AuctionView.context, "user_uuid");

        user_photo  = (ImageView) findViewById(R.id.user_photo);
        user_photo1  = (ImageView) findViewById(R.id.user_photo1);
        user_photo2  = (ImageView) findViewById(R.id.user_photo2);
        user_photo3  = (ImageView) findViewById(R.id.user_photo3);
        user_photo4  = (ImageView) findViewById(R.id.user_photo4);
        txtTitle    = (TextView)findViewById(R.id.txtTitle);
        txtName     = (TextView)findViewById(R.id.txtName);
        txtAge      = (TextView)findViewById(R.id.txtAge);
        txtPrice    = (TextView)findViewById(R.id.txtPrice);
        txtPriceStart= (TextView)findViewById(R.id.txtPriceStart);
        txtArea     = (TextView)findViewById(R.id.txtArea);
        txtUnit     = (TextView)findViewById(R.id.txtUnit);
        txtInfo     = (TextView)findViewById(R.id.txtInfo);
        txtPurpose   = (TextView)findViewById(R.id.txtPurpose);
        txtStyle     = (TextView)findViewById(R.id.txtStyle);
        txtBookTitle     = (TextView)findViewById(R.id.txtBookTitle);
        txtContents = (TextView)findViewById(R.id.txtContents);
        txtNotice    = (TextView) findViewById(R.id.txtNotice);
        // The notice string resource holds HTML markup, so it is rendered through Html.fromHtml
        // rather than shown as raw text.
        txtNotice.setText(Html.fromHtml(getResources().getString(R.string.auction_notice)));
        txtEndTime  = (TextView)findViewById(R.id.txtEndTime);
        txtRemainTime = (TextView)findViewById(R.id.txtRemainTime);
        txtBidCount = (TextView)findViewById(R.id.txtBidCount);
        edtComment  = (EditText)findViewById(R.id.edtComment);
        edtMemo     = (EditText)findViewById(R.id.edtMemo);
        edtPrice    = (EditText)findViewById(R.id.edtPrice);
        btnMemo     = (Button)findViewById(R.id.btnMemo);

        layComment  = (LinearLayout) findViewById(R.id.layComment);
        layBidList  = (LinearLayout) findViewById(R.id.layBidList);

        // Bid button: checks the amount first, then the one-line comment, then connectivity, and
        // starts HttpBid only when all three pass.
        ImageView imgSave   = (ImageView) findViewById(R.id.imgSave);
        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fewer than two characters counts as empty, so an amount of "5" is rejected and
                // "10" is accepted; the check is on the untrimmed text.
                if (edtPrice.getText().toString().length() < 2) {
                    new AlertDialog.Builder(AuctionView.context)
                            .setMessage("금액을 입력해 주세요.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                    edtPrice.requestFocus();
                                }
                            })
                            .show();
                } else if (edtComment.getText().toString().length() < 2) {
                    new AlertDialog.Builder(AuctionView.context)
                            .setMessage("한줄 멘트를 입력해 주세요.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                    edtComment.requestFocus();
                                }
                            })
                            .show();
                } else if (JBfunction.jbIsOnline(AuctionView.this)) {
                    // HttpBid reads edtPrice and edtComment itself, so nothing is passed to
                    // execute.
                    new HttpBid().execute();
                } else {
                    new AlertDialog.Builder(AuctionView.this)
                            .setMessage(R.string.internet)
                            .setPositiveButton("확인",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface di, int i) {

                                        }
                                    }).show();
                }
            }
        });


        // Comment button: the same two-character minimum as the bid form, then a connectivity
        // check before HttpMemo posts edtMemo's text.
        btnMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edtMemo.getText().toString().length() < 2) {
                    new AlertDialog.Builder(AuctionView.context)
                            .setMessage("댓글을 입력해 주세요.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                    edtMemo.requestFocus();
                                }
                            })
                            .show();
                } else if (JBfunction.jbIsOnline(AuctionView.this)) {
                    new HttpMemo().execute();
                } else {
                    new AlertDialog.Builder(AuctionView.this)
                            .setMessage(R.string.internet)
                            .setPositiveButton("확인",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface di, int i) {

                                        }
                                    }).show();
                }
            }
        });
    }

    /**
     * Clearing both containers before reloading keeps bid and comment rows from piling up as
     * duplicates, because HttpInfo only appends rows.
     */
    private void refresh() {
        layComment.removeAllViews();
        layBidList.removeAllViews();

        new HttpInfo().execute();
    }

    /**
     * Placeholder shown in the main photo slot when the listing has no img_url.
     */
    private void blankImage() {
        Picasso.with(AuctionView.context)
                .load("http://m.auction-server.example/nchat/profile_no.png")
                .resize(200, 200).centerCrop()
                .transform(new BitmapBorderTrans(0, 16, Color.parseColor("#46C97E")))
                .into(user_photo);
    }

    /**
     * Opens a dialog prefilled with an existing comment; its confirm button validates the edited
     * text and sends it with memoIdx to HttpMemoEdit.
     */
    private void callMemoBox(final String memoIdx, String memo_message) {
        //어플이 관리하는 dialog 객체를 생성한다.
        LinearLayout layoutDialog = (LinearLayout) View.inflate(context, R.layout.custom_dialog_memo, null);
        final EditText edtMessage = (EditText)layoutDialog.findViewById(R.id.edtMessage);
        Button btn_left = (Button)layoutDialog.findViewById(R.id.bt_left);
        Button btn_right = (Button)layoutDialog.findViewById(R.id.bt_right);

        // Prefilling lets the user edit the current text instead of retyping it.
        edtMessage.setText(memo_message);

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is only assigned after these listeners are set, so the null check
                // covers a click arriving before that assignment.
                if(mSupportInfoDialog != null) {
                    mSupportInfoDialog.dismiss();
                }
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a message of only spaces has length 0 and is rejected as
                // empty.
                String message = edtMessage.getText().toString().trim();

                if(message.length() == 0) {
                    new AlertDialog.Builder(AuctionView.this)
                            .setMessage("입력된 메세지가 없습니다.")
                            .setPositiveButton("확인",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            edtMessage.requestFocus();
                                        }
                                    }).show();
                } else if (message.length() > 200) {
                    // Over 200 characters after trimming is refused and the current count is
                    // shown; a 201-character message reports 201 and keeps the dialog open for
                    // editing.
                    new AlertDialog.Builder(AuctionView.context).setTitle("안내")
                            .setMessage("작성 가능한 내용길이는 200자 까지 입니다.\n(현재 "+ Integer.toString(message.length()) +"자 입력)")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                    edtMessage.requestFocus();
                                }
                            })
                            .show();
                } else {
                    if (JBfunction.jbIsOnline(AuctionView.this)) {
                        // The argument order matters: HttpMemoEdit reads args[0] as memo_idx and
                        // args[1] as bid_comment.
                        new HttpMemoEdit().execute(memoIdx, message);
                    } else {
                        new AlertDialog.Builder(AuctionView.this)
                                .setMessage(R.string.internet)
                                .setPositiveButton("확인",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface di, int i) {

                                            }
                                        }).show();
                    }
                }
            }
        });

        // A new Dialog is built on each call, replacing the reference, so only the latest one can
        // be dismissed through the field.
        mSupportInfoDialog = new Dialog(AuctionView.context);
        mSupportInfoDialog.setCancelable(true);
        mSupportInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 다이얼로그의 배경을 투명으로  만듭니다.
        mSupportInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 다이얼로그의 레이아웃 설정
        mSupportInfoDialog.setContentView(layoutDialog);

        // 다이얼로그를 보여줍니다.
        mSupportInfoDialog.show();

    }
    /**
     * Sends an edited comment; on success it closes the edit dialog and reloads the listing,
     * otherwise it shows the server's message and leaves the dialog open for another try.
     */
    private class HttpMemoEdit extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            // Assigns a new spinner to the shared field, so the one started by this task is the
            // one dismissed in onPostExecute.
            progressDialog = JBProgressDialog.show(context, true);
        }

        protected String doInBackground(String... args) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_sno", user_sno);
            params.put("user_uuid", user_uuid);
            params.put("memo_idx", args[0]);
            params.put("bid_comment", args[1]);
            params.put("user_device", "A");

            // The reply goes into the shared json field, which onPostExecute checks for null to
            // tell a failed connection from a server refusal.
            json = JBConn.httpRequest("http://m.auction-server.example/nchat/auction_memo_edit.php", params);


            if (json != null) {
                try {
                    message = json.getString("message");
                    success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(String re) {
            // Returns before any UI work once the activity is destroyed, since dialogs and toasts
            // need a live window.
            if (isDestroyed()) return;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (json == null) {
                JBfunction.Toast(AuctionView.this, getString(R.string.internet_nogood));
                return;
            }

            // Only code 1 counts as a successful edit; any other value shows the server's message
            // in a dialog.
            if (success == 1) {
                if(mSupportInfoDialog != null) {
                    mSupportInfoDialog.dismiss();
                }
                JBfunction.Toast(AuctionView.this, "수정 되었습니다.");
                // Reloads so the edited text appears in the rebuilt comment list.
                refresh();
            } else {
                new AlertDialog.Builder(AuctionView.context).setTitle("안내")
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {

                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Deletes one comment by memo_idx, keeping its status code in its own field rather than the
     * shared success.
     */
    private class HttpDelete extends AsyncTask<String, String, String> {
        /**
         * Stays 0 when the reply is null or has no success key, which onPostExecute reports as an
         * error.
         */
        private int success1;
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens a spinner only when the shared field is null.
            if (progressDialog == null) {
                progressDialog = JBProgressDialog.show(context, true);
            }
        }

        protected String doInBackground(String... args) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_sno", user_sno);
            params.put("user_uuid", user_uuid);
            params.put("p",     p);
            params.put("idx",   idx);
            params.put("memo_idx",  args[0]);
            params.put("user_device", "A");
            // The reply is kept in a local variable, so the shared json field is left as the last
            // HttpInfo or other task set it.
            JSONObject json = JBConn.httpRequest("http://m.auction-server.example/nchat/auction_memo_delete.php", params);

            if (json != null) {
                try {
                    success1    = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(String re) {
            if (isDestroyed()) return;
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Nulling the field after dismissal is what lets the null check in onPreExecute
                // open a spinner on the next delete.
                progressDialog = null;
            }

            //1: 성공, 0:실패
            if (success1 == 1) {
                // A successful delete reloads the listing so the removed comment row disappears.
                JBfunction.Toast(AuctionView.this, "삭제 되었습니다.");

                refresh();
            } else {
                new AlertDialog.Builder(AuctionView.context).setMessage("오류")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {

                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Posts a new comment built from edtMemo's trimmed text along with the auction's p and idx.
     */
    private class HttpMemo extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = JBProgressDialog.show(context, true);
        }

        protected String doInBackground(String... args) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_sno", user_sno);
            params.put("user_uuid", user_uuid);
            params.put("p",     p);
            params.put("idx",   idx);
            // The comment text is read in the background step, so it is whatever the field holds
            // when the task runs.
            params.put("bid_comment", edtMemo.getText().toString().trim());
            params.put("user_device", "A");

            json = JBConn.httpRequest("http://m.auction-server.example/nchat/auction_memo.php", params);


            if (json != null) {
                try {
                    success = json.getInt("success");
                    message = json.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(String re) {
            if (isDestroyed()) return;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (json == null) {
                JBfunction.Toast(AuctionView.this, getString(R.string.internet_nogood));
                return;
            }

            //0:실패, 그 외: 성공
            if (success == 0) {
                // Code 0 is the only failure code for a comment; the server's message is shown as
                // plain text.
                new AlertDialog.Builder(AuctionView.context).setTitle("실패")
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {

                            }
                        })
                        .show();
            } else {
                // Any non-zero code is a success whose message may hold HTML; the dialog cannot be
                // cancelled, so the input is only cleared and the list only reloaded through its
                // button.
                new AlertDialog.Builder(AuctionView.context)
                        .setMessage(Html.fromHtml(message))
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                edtMemo.setText("");

                                refresh();

                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Places a bid with the trimmed amount and one-line comment; the reply chooses between a
     * redirect prompt, a failure dialog and a success dialog.
     */
    private class HttpBid extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = JBProgressDialog.show(context, true);
        }

        protected String doInBackground(String... args) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_sno", user_sno);
            params.put("user_uuid", user_uuid);
            params.put("p",     p);
            params.put("idx",   idx);
            params.put("bid_comment", edtComment.getText().toString().trim());
            // The amount is sent as the typed text; no numeric conversion happens here.
            params.put("bid_amount", edtPrice.getText().toString().trim());
            params.put("user_device", "A");

            json = JBConn.httpRequest("http://m.auction-server.example/nchat/auction_bid.php", params);


            if (json != null) {
                try {
                    success = json.getInt("success");
                    message = json.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(String re) {
            if (isDestroyed()) return;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (json == null) {
                JBfunction.Toast(AuctionView.this, getString(R.string.internet_nogood));
                return;
            }

            //2: 충전, 0:실패, 그 외: 성공
            if (success == 2) {
                // Code 2 offers to leave the auction: confirming closes this screen and opens a
                // voucher page, cancelling just closes the dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(AuctionView.context);
                alert.setTitle("안내"); //Alert 제목
                alert.setMessage(message); //Alert 내용
                // '확인' 버튼이 클릭되면 이용권 화면으로 이동시킨다.
                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // finish is called before startActivity, so back navigation from the
                        // opened page does not return to this auction.
                        finish();

                        Intent intent1;
                        intent1 = new Intent();
                        intent1.setAction(Intent.ACTION_VIEW);
                        // A custom-scheme URI carrying a web address, handed to whichever activity
                        // registers that scheme through ACTION_VIEW.
                        intent1.setData(Uri.parse("new1app://new1?url=http://m.voucher-site.example/mtime_my_time_voucher.php"));
                        // setFlags replaces any earlier flags, and the two addFlags calls then add
                        // CLEAR_TOP and SINGLE_TOP, so the target can reuse an existing instance
                        // in its task.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(intent1);
                    }
                });
                alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            } else if (success == 0) {
                // Code 0 is a refused bid; the server's message is shown as plain text and the
                // inputs stay filled for another try.
                new AlertDialog.Builder(AuctionView.context).setTitle("실패")
                        .setMessage(message)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {

                            }
                        })
                        .show();
            } else {
                // Any other code is an accepted bid; confirming clears both inputs and reloads so
                // the new bid appears in the list.
                new AlertDialog.Builder(AuctionView.context)
                        .setMessage(Html.fromHtml(message))
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                edtComment.setText("");
                                edtPrice.setText("");

                                refresh();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Loads the listing; fields below hold the parsed reply between the background and UI steps,
     * and onPostExecute fills the header, photos, bid rows and comment rows from them.
     */
    private class HttpInfo extends AsyncTask<String, String, String> {
        private String mb_nick;
        private String mb_age;
        private String booking_area1;
        private String booking_area2;
        private String booking_area3;
        private String booking_title;
        private String booking_time;
        private String booking_money;
        private String detail;
        private String img_url;
        private String img_url1;
        private String img_url2;
        private String img_url3;
        private String img_url4;
        private String book_cnt_total;
        private String amount, amount_unit, amount_start, end_auction, bid_cnt, remain_time;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = JBProgressDialog.show(context, true);
        }

        protected String doInBackground(String... args) {
            // Logs p and idx at error level on every load so the identifiers being requested show
            // up in logcat.
            Log.e("auction", p +"/"+idx);
            Map<String, String> params = new HashMap<String, String>();
            // Preferences are read again here rather than using user_sno and user_uuid, so this
            // request reflects the stored values at the time it runs.
            params.put("user_sno", PrefUtil.getPreferences(AuctionView.context, "user_sno"));
            params.put("user_uuid", PrefUtil.getPreferences(AuctionView.context, "user_uuid"));
            params.put("p",     p);
            params.put("idx",   idx);
            params.put("user_device", "A");

            json = JBConn.httpRequest("http://m.auction-server.example/nchat/auction_view.php", params);


            if (json != null) {
                try {
                    // Keys are read in this order and a JSONException stops the parsing, so every
                    // field after the first missing key keeps its previous value, null on a fresh
                    // task.
                    success = json.getInt("success");
                    message = json.getString("message");
                    // Replaces the activity's idx with the server's value, so later bids, comments
                    // and deletes use what the server returned.
                    idx     = json.getString("idx");
                    img_url  = json.getString("img_url");
                    img_url1 = json.getString("img_url1");
                    img_url2 = json.getString("img_url2");
                    img_url3 = json.getString("img_url3");
                    img_url4 = json.getString("img_url4");
                    mb_nick  = json.getString("mb_nick");
                    mb_age   = json.getString("mb_age");
                    booking_area1 = json.getString("booking_area1");
                    booking_area2 = json.getString("booking_area2");
                    booking_title = json.getString("booking_title");
                    amount   = json.getString("amount");
                    amount_unit = json.getString("amount_unit");
                    amount_start = json.getString("amount_start");
                    detail   = json.getString("detail");
                    booking_time = json.getString("booking_time");
                    booking_area3 = json.getString("booking_area3");
                    booking_money = json.getString("booking_money");
                    bid_cnt  = json.getString("bid_cnt");
                    end_auction     = json.getString("end_auction");
                    remain_time     = json.getString("remain_time");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(String re) {
            // Returns before touching any view once the activity is destroyed.
            if (isDestroyed()) return;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (json == null) {
                JBfunction.Toast(AuctionView.this, getString(R.string.internet_nogood));
                return;
            }

            //1: 성공, 0:실패
            if (success == 1) {
                // The title and the name field both come from mb_nick; the title appends a fixed
                // suffix.
                txtTitle.setText(mb_nick + "님의 경매");
                txtName.setText(mb_nick);
                txtUnit.setText(amount_unit);
                // Money and time share one text view on two lines.
                txtInfo.setText(booking_money + "\n" + booking_time);
                // Shows the p extra from the intent, not a value from the reply.
                txtPurpose.setText(p);
                txtAge.setText(mb_age);
                txtPrice.setText(amount);
                txtPriceStart.setText(amount_start);
                // Two area fields are joined with a single space; area3 goes to the style view
                // instead.
                txtArea.setText(booking_area1 + " " + booking_area2);
                txtEndTime.setText(end_auction);
                txtRemainTime.setText(remain_time);
                txtBidCount.setText(bid_cnt);
                txtStyle.setText(booking_area3);
                txtContents.setText(detail);
                txtBookTitle.setText(booking_title);

                // Copied to a final local because the anonymous click listener can only capture
                // effectively final values.
                final String   user_image = img_url;

                // The main photo slot is always shown: an empty URL falls back to the placeholder
                // image instead of hiding the view.
                if (!img_url.equals("")) {
                    Picasso.with(AuctionView.this)
                            .load(img_url)
                            .resize(200, 200).centerCrop()
                            .transform(new BitmapBorderTrans(0, 0, Color.parseColor("#46C97E")))
                            .into(user_photo);
                    // Tapping the photo opens PhotoViewAc with the full image URL under the
                    // image_url extra.
                    user_photo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(AuctionView.context, PhotoViewAc.class);
                            intent.putExtra("image_url", user_image);
                            AuctionView.context.startActivity(intent);
                        }
                    });
                } else {
                    blankImage();
                }

                final String   user_image1 = img_url1;
                // The four extra photo slots are shown only when their URL is non-empty and hidden
                // with GONE otherwise, so empty slots take no space in the layout.
                if (!img_url1.equals("")) {
                    user_photo1.setVisibility(View.VISIBLE);
                    Picasso.with(AuctionView.this)
                            .load(img_url1)
                            .resize(200, 200).centerCrop()
                            .transform(new BitmapBorderTrans(0, 0, Color.parseColor("#46C97E")))
                            .into(user_photo1);
                    user_photo1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(AuctionView.context, PhotoViewAc.class);
                            intent.putExtra("image_url", user_image1);
                            AuctionView.context.startActivity(intent);
                        }
                    });
                } else {
                    user_photo1.setVisibility(View.GONE);
                }

                final String   user_image2 = img_url2;
                if (!img_url2.equals("")) {
                    user_photo2.setVisibility(View.VISIBLE);
                    Picasso.with(AuctionView.this)
                            .load(img_url2)
                            .resize(200, 200).centerCrop()
                            .transform(new BitmapBorderTrans(0, 0, Color.parseColor("#46C97E")))
                            .into(user_photo2);
                    user_photo2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(AuctionView.context, PhotoViewAc.class);
                            intent.putExtra("image_url", user_image2);
                            AuctionView.context.startActivity(intent);
                        }
                    });
                } else {
                    user_photo2.setVisibility(View.GONE);
                }

                final String   user_image3 = img_url3;
                if (!img_url3.equals("")) {
                    user_photo3.setVisibility(View.VISIBLE);
                    Picasso.with(AuctionView.this)
                            .load(img_url3)
                            .resize(200, 200).centerCrop()
                            .transform(new BitmapBorderTrans(0, 0, Color.parseColor("#46C97E")))
                            .into(user_photo3);
                    user_photo3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(AuctionView.context, PhotoViewAc.class);
                            intent.putExtra("image_url", user_image3);
                            AuctionView.context.startActivity(intent);
                        }
                    });
                } else {
                    user_photo3.setVisibility(View.GONE);
                }

                final String   user_image4 = img_url4;
                if (!img_url4.equals("")) {
                    user_photo4.setVisibility(View.VISIBLE);
                    Picasso.with(AuctionView.this)
                            .load(img_url4)
                            .resize(200, 200).centerCrop()
                            .transform(new BitmapBorderTrans(0, 0, Color.parseColor("#46C97E")))
                            .into(user_photo4);
                    user_photo4.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(AuctionView.context, PhotoViewAc.class);
                            intent.putExtra("image_url", user_image4);
                            AuctionView.context.startActivity(intent);
                        }
                    });
                } else {
                    user_photo4.setVisibility(View.GONE);
                }

                // Builds one row per bid; a missing bid_list key is caught by the outer handler
                // and leaves the bid list empty.
                try {
                    JSONArray memo = json.getJSONArray("bid_list");
                    if (memo.length()>0) {
                        for (int i=0;i < memo.length();i++) {
                            // The per-record handler skips only the record that lacks a key, so
                            // the other bids are still added.
                            try {
                                JSONObject rec = (JSONObject) memo.get(i);
                                LinearLayout layMemo = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_bid, null, false);

                                // Fills the row's number, nickname, time, amount and comment from
                                // the record's sno, mb_nick, insdt, money and message keys.
                                TextView textSno  = (TextView) layMemo.findViewById(R.id.txtNum);
                                textSno.setText(rec.getString("sno"));

                                TextView textName     = (TextView) layMemo.findViewById(R.id.txtName);
                                textName.setText(rec.getString("mb_nick"));

                                TextView textDate   = (TextView) layMemo.findViewById(R.id.txtDate);
                                textDate.setText(rec.getString("insdt"));

                                TextView textPrice   = (TextView) layMemo.findViewById(R.id.txtPrice);
                                textPrice.setText(rec.getString("money"));

                                TextView textComment   = (TextView) layMemo.findViewById(R.id.txtComment);
                                textComment.setText(rec.getString("message"));

                                // Rows are appended in array order, after refresh has emptied the
                                // container.
                                layBidList.addView(layMemo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    // Builds one row per comment the same way: a missing memo_list skips the whole
                    // list, and a bad record skips only that row.
                    JSONArray memo = json.getJSONArray("memo_list");

                    if (memo.length()>0) {
                        for (int i=0;i < memo.length();i++) {
                            try {
                                JSONObject rec = (JSONObject) memo.get(i);
                                LinearLayout layMemo = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_memo, null, false);
                                // Kept final so the edit and delete listeners of this row use this
                                // comment's idx and text.
                                final String memoIdx = rec.getString("memo_idx");
                                final String memoMessage = rec.getString("message");

                                // These locals belong to the inflated row and hide the activity
                                // fields of the same names, so changes here never touch the header
                                // views.
                                TextView txtName  = (TextView) layMemo.findViewById(R.id.txtName);
                                TextView txtAge  = (TextView) layMemo.findViewById(R.id.txtAge);
                                TextView txtDate   = (TextView) layMemo.findViewById(R.id.txtDate);
                                TextView txtMemo     = (TextView) layMemo.findViewById(R.id.txtMemo);
                                TextView txtBid  = (TextView) layMemo.findViewById(R.id.txtBid);
                                TextView txtIp  = (TextView) layMemo.findViewById(R.id.txtIP);
                                ImageView  imgEdit   = (ImageView) layMemo.findViewById(R.id.imgEdit);
                                ImageView  imgDel    = (ImageView) layMemo.findViewById(R.id.imgDel);
                                // Row avatar view; this local hides the user_photo3 field, so the
                                // header photo is untouched.
                                ImageView  user_photo3 = (ImageView)   layMemo.findViewById(R.id.userPhoto3);

                                txtName.setText(rec.getString("mb_nick"));
                                txtAge.setText(rec.getString("mb_birth"));
                                txtDate.setText(rec.getString("insdt"));
                                txtMemo.setText(rec.getString("message"));

                                String memo_comment;
                                // A mb_sex value of "2" picks color_woman and any other value
                                // picks color_man; the nickname is wrapped in a font tag with that
                                // color.
                                if(rec.getString("mb_sex").equals("2"))
                                    memo_comment = "<font color='"+ getResources().getColor(R.color.color_woman) +"'>"+ rec.getString("mb_nick") +"</font> ";
                                else
                                    memo_comment = "<font color='"+ getResources().getColor(R.color.color_man) +"'>"+ rec.getString("mb_nick") +"</font> ";

                                // Replaces the plain nickname set a few lines above with the
                                // colored HTML version.
                                txtName.setText(Html.fromHtml(memo_comment));

                                String url = rec.getString("img_url");
                                Picasso.with(AuctionView.context)
                                        .load(url)
                                        .transform(new RoundedTransform())
                                        .into(user_photo3);

                                // All optional parts start hidden and are shown only by the
                                // branches below, so each row shows only what its type allows.
                                imgEdit.setVisibility(View.GONE);
                                imgDel.setVisibility(View.GONE);
                                txtBid.setVisibility(View.GONE);
                                txtIp.setVisibility(View.GONE);

                                // Type "T" rows get edit and delete controls, but only for their
                                // author; every other type shows the bid amount and the IP view
                                // instead.
                                if(rec.getString("memo_type").equals("T")) {

                                    // The stored user_sno must equal the record's mb_id; for other
                                    // users the controls stay hidden and no listeners are set.
                                    if(PrefUtil.getPreferences(AuctionView.context, "user_sno").equals(rec.getString("mb_id"))) {
                                        imgEdit.setVisibility(View.VISIBLE);
                                        imgDel.setVisibility(View.VISIBLE);

                                        //해당글 수정
                                        imgEdit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Opens the edit dialog prefilled with this
                                                // comment's text.
                                                callMemoBox(memoIdx, memoMessage);
                                            }
                                        });

                                        //해당글 삭제
                                        imgDel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Deletion asks for confirmation first; only the
                                                // confirm button checks connectivity and starts
                                                // HttpDelete with this row's memo_idx.
                                                AlertDialog.Builder alert = new AlertDialog.Builder(AuctionView.context);
                                                alert.setTitle("삭제 확인"); //Alert 제목
                                                alert.setMessage("댓글을 삭제 하시겠습니까?"); //Alert 내용
                                                // '확인' 버튼이 클릭되면
                                                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        if (JBfunction.jbIsOnline(AuctionView.this)) {
                                                            new HttpDelete().execute(memoIdx);
                                                        } else {
                                                            new AlertDialog.Builder(AuctionView.this)
                                                                    .setMessage(R.string.internet)
                                                                    .setPositiveButton("확인",
                                                                            new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface di, int i) {

                                                                                }
                                                                            }).show();
                                                        }
                                                    }
                                                });
                                                alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                });
                                                alert.show();
                                            }
                                        });
                                    }
                                } else {

                                    // Non-"T" rows show the record's money value in the bid view.
                                    txtBid.setText(rec.getString("money"));
                                    txtBid.setVisibility(View.VISIBLE);
                                    txtIp.setVisibility(View.VISIBLE);
                                }

                                // Each comment row is appended to layComment in array order.
                                layComment.addView(layMemo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any non-1 code shows the message in a dialog that cannot be cancelled, and its
                // button closes the activity, since there is no listing to show.
                new AlertDialog.Builder(AuctionView.context)
                        .setMessage(Html.fromHtml(message))
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                finish();
                            }
                        })
                        .show();
            }
        }
    }
}
