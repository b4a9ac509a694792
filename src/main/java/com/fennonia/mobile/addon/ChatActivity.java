/*
 * Runs one one-to-one chat room with the partner described by the "INFO" bundle extra. It loads
 * the room's history and the partner's header once, then polls for new messages every six seconds
 * while the screen is visible, and sends text, a photo or gift data as multipart posts. Each
 * network call is an AsyncTask inner class whose onPostExecute passes parsed rows to
 * displayMessage, which inserts a date row whenever the formatted day changes and scrolls to the
 * bottom. The static checkDate and lastWdate carry that day and the partner's last write time
 * between calls, and flagRefresh stops a poll from starting while another load is running.
 * onResume reads the bundle and starts the timer and receiver that onPause tears down, while
 * callFirstLoading rebuilds the views and the list on creation and on each new intent.
 */
package com.fennonia.mobile.addon;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonia.mobile.MainActivity;
import com.fennonia.mobile.PrefUtil;
import com.fennonia.mobile.R;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {
    private ListView messagesContainer;
    private Button send_btn;
    private EditText chat_msg;
    private TextView chat_msg_count;
    /**
     * The "INFO" extra of the current intent, read again in callFirstLoading and onResume. Its
     * gcm_fuser_sno, gcm_fuser_name and current_sid keys name the partner and the room in every
     * request and screen launched from here, so a missing extra fails at the first getString.
     */
    private Bundle bundle;
    // 빈화면 클릭시 Close
    private LinearLayout layBlack;
    private ImageButton imgMenu;
    private ViewGroup hiddenPanel;
    private ViewGroup hiddenMenu;
    /**
     * True while the alert strip hiddenPanel is down. slideUpDown flips it together with the
     * panel's visibility, and onNotice only opens the strip when it is false.
     */
    private Boolean isPanelShown;
    /**
     * Same flag for the bottom menu hiddenMenu, changed only through slideUpDown2.
     * callFirstLoading sets it to false, so a reload starts with the menu closed.
     */
    private Boolean isPanelShown2;
    private TextView hiddenAlarm;
    private TextView txtNotice;
    private LinearLayout layNotice;
    private LinearLayout layGov;
    /**
     * Photo waiting to be sent. While it is non-null the send button stays enabled even with an
     * empty text box, and HttpMessageSend attaches it. It is cleared when the preview is deleted
     * or when a send comes back with messages.
     */
    private Bitmap bitmap;
    private FrameLayout layPhoto;
    private ImageView user_photo;
    // 친구 등록 / 차단 체크
    private TextView txtProfile;
    private TextView txtRecent;
    private TextView txtBlock;
    private TextView txtFriend;
    private TextView txtSingo;
    /**
     * Shared busy indicator. HttpDeleteTalk and HttpLoad create it only when none exists, and the
     * tasks and onPause dismiss it and set it back to null, so the next show creates a fresh one.
     */
    private JBProgressDialog progressDialog;
    /**
     * Polling timer. onResume creates it, and it is cancelled and nulled in onPause or when the
     * server answers success 99, so polling runs only while the room is in the foreground.
     */
    private Timer timer;
    private SharedPreferences prefs;
    // 상태바 정의
    private ImageView imgNew;
    private TextView txtName;
    private TextView txtArea1;
    private TextView txtBasic;
    private TextView txtPhoto;

    /**
     * Set to the latest instance in onCreate. Dialogs, Intents and the busy dialog below use it as
     * their Context, so it must be set before callFirstLoading runs.
     */
    public static Context context;
    /**
     * Request code shared by the gallery and camera intents, so onActivityResult hands both
     * results to ImagePicker in the same way.
     */
    private static final int PICK_IMAGE_ID = 2589;
    /**
     * Request code for gift results. onActivityResult matches its value, 2235, as a literal case
     * label.
     */
    private static final int GIFT_ID = 2235;

    /**
     * Backs messagesContainer. init replaces it with a new adapter, so a reload starts from an
     * empty list.
     */
    private ChatAdapter adapter;
    /**
     * Every parsed message is also appended here, next to the adapter's own list. init resets it
     * together with the adapter.
     */
    private ArrayList<MessageItem> chatHistory;

    private String user_sno;
    private String user_uuid;

    /**
     * Raw mess_wdate of the newest message shown from the partner. displayMessage sets it before
     * the wdate is reformatted, and each poll sends it as last_wdate. Being static, it keeps its
     * value across instances and reloads.
     */
    public static String lastWdate = "";

    /**
     * Day label of the last date row added. displayMessage adds a date row whenever a message's
     * day label differs from it, and callFirstLoading empties it so a reloaded list opens with a
     * date row.
     */
    public static String checkDate = "";

    private String messageNotice;
    private String titleNotice;
    private String linkUrlNotice;
    private String backColorNotice;

    private Boolean viewOkNotice;
    private int successNotice;
    /**
     * Attachment menu built by callChatBox, kept so that each menu handler and
     * processBlock/processFriend can close it. A later call replaces it.
     */
    private Dialog mSupportInfoDialog;
    // 이전 데이타 불러오기에 필요값
    private int page;
    private int pageEnd;
    private int success;
    boolean loadingMore = false;
    private int isPay;
    // 대화내용 새로고침
    private Boolean flagRefresh = false;
    // TimerTask
    private TimerTask myTask;
    // Handler
    private Handler mHandlerInit;
    private Runnable mRunnableInit;

    /**
     * Response of HttpLoad, written in doInBackground and read in onPostExecute. It stays null
     * when the request fails, and onPostExecute reports that as a poor connection.
     */
    private JSONObject json = null;

    private Boolean flagFriend = false;
    private Boolean flagBlock = false;
    private Boolean flagHidden = false;

    // 현재 페이지 앵커
    public static boolean active    = false;
    public static boolean isExist   = false;

    private Handler mHandler2;
    private Runnable mRunnable2;

    // 엔터키 On/Off
    private Boolean flagEnter = false;

    /**
     * Keeps send_btn enabled only when the trimmed text is non-empty or a photo is attached. For
     * example, three spaces alone leave it disabled. When flagEnter is true, newline characters
     * typed or pasted into the box also trigger a send.
     */
    private final TextWatcher watch = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if ((chat_msg.getText().toString().trim().length() > 0) || (bitmap != null)) {
                send_btn.setEnabled(true);
            } else {
                send_btn.setEnabled(false);
            }
            if (flagEnter) {
                String str = chat_msg.getText().toString().trim();
                checkForNewLine(s, start, count, str);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Looks only at the count characters just inserted at start, so earlier text is not checked
     * again. Each '\n' found calls sendMessageGo, which sends the whole box trimmed, so a newline
     * at either end is not part of the message.
     */
    private void checkForNewLine(CharSequence s, int start, int count, String yourStr) {
        int end = start + count;
        for (int i = start; i < end; i++) {
            if (s.charAt(i) == '\n') {
                sendMessageGo();
            }
        }
    }

    private JSONObject jsonNotice = null;

    /**
     * Stores the new intent first, so that callFirstLoading and the next onResume read the new
     * room's "INFO" bundle. Then it rebuilds the whole screen for that room.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        callFirstLoading();
    }

    /**
     * Toggles the alert strip. It plays ani_down when showing and ani_up when hiding, and it
     * always animates hiddenPanel, whatever view is passed. Visibility and isPanelShown change
     * together, so the next call takes the other branch.
     */
    public void slideUpDown(View view){
        if(!isPanelShown) {
            // Show the panel
            Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.ani_down);
            hiddenPanel.startAnimation(bottomUp);
            hiddenPanel.setVisibility(View.VISIBLE);
            isPanelShown = true;
        }
        else {
            // Hide the Panel
            Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.ani_up);
            hiddenPanel.startAnimation(bottomUp);
            hiddenPanel.setVisibility(View.INVISIBLE);
            isPanelShown = false;
        }
    }
    /**
     * Removes any pending runnables of the two handlers so they do not run after the activity is
     * gone. Each handler is checked for null first.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mHandlerInit!=null) {
            mHandlerInit.removeCallbacks(mRunnableInit);
        }
        if (mHandler2!=null) {
            mHandler2.removeCallbacks(mRunnable2);
        }
    }
    /**
     * Receives local "Msg" broadcasts while the room is visible: it is registered in onResume and
     * unregistered in onPause. A broadcast without a gcm_fuser_sno extra is ignored.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String otherSno = intent.getStringExtra("gcm_fuser_sno");
            if (otherSno != null) {
                // 보고있는 대화방과 동일한 경우
                if (otherSno.equals(bundle.getString("gcm_fuser_sno"))) {
                    // 기록 새로고침
                    if (!flagRefresh) {
                        // Same guard as the timer tick: no poll while a load is in flight, and
                        // none when jbIsOnline reports false.
                        if (JBfunction.jbIsOnline(ChatActivity.this)) {
                            new HttpLoadNotRead().execute();
                        }
                    }
                }
                else {
                    // A broadcast for any other partner puts a notice in the strip saying that a
                    // message arrived in another room.
                    hiddenAlarm.setText(Html.fromHtml("<font color='#FEFBBE'><b>다른 대화방에 메세지가 도착 했습니다.</b></font>"));
                    // Only when the strip is closed: it opens the strip and replaces its click
                    // handler. A tap then closes this room and opens the recent-conversations list
                    // through the app's deep-link scheme, instead of just sliding the strip back
                    // up.
                    if(!isPanelShown) {
                        slideUpDown(hiddenPanel);
                        hiddenPanel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 리스트로 이동
                                finish();
                                Intent connect = new Intent();
                                connect.setAction(Intent.ACTION_VIEW);
                                connect.setData(Uri.parse("new1app://new1?url=http://m.chatweb.example/mtime_talk_recently_list3.php"));
                                // NEW_TASK plus CLEAR_TOP and SINGLE_TOP reuse an instance of the
                                // handling activity that is already on the back stack, clearing
                                // the screens above it, rather than stacking another copy.
                                connect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                connect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                connect.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(connect);
                            }
                        });
                    }
                }
            }
        }
    };
    /**
     * When MainActivity reports that it exists, the normal back step returns to it. Otherwise the
     * room finishes and opens the web home page through the deep-link scheme, so there is a screen
     * to land on.
     */
    @Override
    public void onBackPressed()
    {
        if (MainActivity.isExist) {
            super.onBackPressed();
        }
        else {
            finish();
            Intent connect = new Intent();
            connect.setAction(Intent.ACTION_VIEW);
            connect.setData(Uri.parse("new1app://new1?url=http://m.chatweb.example/"));
            connect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            connect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            connect.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(connect);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 현재 액티비티 해제
        active = false;
        // Dismissing here stops the dialog from outliving the window. The field is nulled, so
        // tasks that finish later skip it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);
        // Timer 멈추기
        if (timer != null) {
            // Stopping the timer ends background polling. onResume builds a new Timer because a
            // cancelled java.util.Timer cannot be scheduled again.
            timer.cancel();
            timer = null;
        }
        prefs = getSharedPreferences("Chat", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // "0" marks that no room is in the foreground. onResume writes the partner's sno under the
        // same key, and commit writes both synchronously.
        editor.putString("CURRENT_ACTIVE", "0");
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 현재 액티비티 등록
        active = true;

        prefs = getSharedPreferences("Chat", MODE_PRIVATE);
        // Read again here because onNewIntent may have replaced the intent since the last read.
        bundle = getIntent().getBundleExtra("INFO");
        SharedPreferences.Editor editor = prefs.edit();
        // Records in the "Chat" preferences which partner's room is on screen, until onPause
        // resets it.
        editor.putString("CURRENT_ACTIVE", bundle.getString("gcm_fuser_sno"));
        editor.commit();

        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, new IntentFilter("Msg"));

        // Each tick runs on the Timer's own thread and starts an HttpLoadNotRead only when no load
        // is in flight and the device is online. A skipped tick loses nothing, because the next
        // poll still sends the same lastWdate.
        myTask = new TimerTask() {
            @Override
            public void run() {
                // 기록 새로고침
                if (!flagRefresh) {
                    if (JBfunction.jbIsOnline(ChatActivity.this)) {
                        new HttpLoadNotRead().execute();
                    }
                }
            }
        };
        timer = new Timer();
        // First poll 1000 ms after resuming, then one every 6000 ms, for example at 1 s, 7 s and
        // 13 s, until onPause or a success 99 cancels it.
        timer.schedule(myTask, 1000, 6000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // context, user_sno and user_uuid must be set before callFirstLoading, because its
        // listeners and the tasks it starts read them. The two identifiers are read from PrefUtil
        // once per creation.
        ChatActivity.context = this;

        user_sno = PrefUtil.getPreferences(ChatActivity.context, "user_sno");
        user_uuid = PrefUtil.getPreferences(ChatActivity.context, "user_uuid");

        callFirstLoading();
    }

    /**
     * Finds every view, attaches the listeners and starts the first load. It runs from onCreate
     * and again from onNewIntent, so each step must still work when it runs a second time on the
     * same views.
     */
    private void callFirstLoading() {
        // 날짜셋팅
        checkDate = "";
        // The partner's name and sno come from this bundle. A missing "INFO" extra leaves it null,
        // and the getString call on the next lines then throws NullPointerException.
        bundle = getIntent().getBundleExtra("INFO");
        // 상단 타이틀
        TextView txt_page_title = (TextView)findViewById(R.id.txt_page_title);
        String page_title = bundle.getString("gcm_fuser_name")+"님과의 시간톡";
        txt_page_title.setText(page_title);
        // 닫기 버튼
        RelativeLayout lay_back = (RelativeLayout)findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 날짜 넣는곳
        final LinearLayout layout = (LinearLayout) findViewById(R.id.container);
        // 삭제 이미지 클릭
        ImageButton imgDel = (ImageButton) findViewById(R.id.imgDel);
        // Deleting the room asks for confirmation first. Only the confirm button starts
        // HttpDeleteTalk, and when offline it shows the R.string.internet notice instead.
        imgDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatActivity.context);
                // 다이얼 로그 제목을 설정합니다.
                alertDialog.setTitle("삭제 확인");
                // 다이얼 로그 내용을 설정합니다.
                alertDialog.setMessage("대화방을 삭제 하시겠습니까?");

                //  "예" 버튼을 눌렀을때 클릭이벤트를 설정합니다.
                alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (JBfunction.jbIsOnline(ChatActivity.this)) {
                            new HttpDeleteTalk().execute();
                        } else {
                            new AlertDialog.Builder(ChatActivity.this)
                                    .setMessage(R.string.internet)
                                    .setPositiveButton("확인",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            }).show();
                        }
                    }
                });
                // "아니오" 버튼을 눌렀을때 클릭이벤트를 설정합니다.
                alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    // NO 버튼 클릭시 동작
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // 다이얼로그를 보여줍니다.
                alertDialog.show();
            }
        });
        // Home button: opens the same web home page deep link as onBackPressed's fallback, but
        // always, without checking MainActivity.
        RelativeLayout layHome = (RelativeLayout)findViewById(R.id.layHome);
        layHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Intent connect = new Intent();
                connect.setAction(Intent.ACTION_VIEW);
                connect.setData(Uri.parse("new1app://new1?url=http://m.chatweb.example/"));
                connect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                connect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                connect.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(connect);
            }
        });
        // 하단 펼침 버튼
        imgMenu = (ImageButton)findViewById(R.id.imgMenu);
        // The bullet button opens and closes the bottom menu. slideUpDown2 also swaps this
        // button's icon to match.
        imgMenu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                slideUpDown2(hiddenMenu);
            }
        });
        // 하단 메뉴
        isPanelShown2 = false;
        hiddenMenu = (ViewGroup) findViewById(R.id.hiddenMenu);
        layBlack = (LinearLayout) findViewById(R.id.layBlack);
        // Tapping the dimmed area closes the menu only when the menu is open. Otherwise the tap
        // does nothing.
        layBlack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (isPanelShown2) {
                    slideUpDown2(hiddenMenu);
                }
            }
        });
        // 채팅 목록
        messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        // 대표사진 취소
        user_photo = (ImageView)findViewById(R.id.user_photo);
        layPhoto = (FrameLayout)findViewById(R.id.layPhoto);
        // Tapping the attached-photo preview offers to drop it. Confirming hides the preview and
        // clears bitmap, so the next send carries no image.
        layPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatActivity.context);
                // 다이얼 로그 제목을 설정합니다.
                alertDialog.setTitle("삭제 확인");
                // 다이얼 로그 내용을 설정합니다.
                alertDialog.setMessage("첨부된 사진을 삭제 하시겠습니까?");

                //  "예" 버튼을 눌렀을때 클릭이벤트를 설정합니다.
                alertDialog.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        layPhoto.setVisibility(View.GONE);
                        bitmap = null;
                    }
                });
                // "아니오" 버튼을 눌렀을때 클릭이벤트를 설정합니다.
                alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    // NO 버튼 클릭시 동작
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // 다이얼로그를 보여줍니다.
                alertDialog.show();
            }
        });
        // 파일 첨부
        ImageButton btnAdd = (ImageButton)findViewById(R.id.imgAdd);
        // The add button opens the attachment menu built by callChatBox.
        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callChatBox();
            }
        });
        // 정부 공지사항
        layNotice = (LinearLayout) findViewById(R.id.layNotice);
        layGov = (LinearLayout) findViewById(R.id.layGov);
        // Shown each time the screen is built. The delayed runnable at the end of this method
        // fades it out three seconds later.
        layGov.setVisibility(View.VISIBLE);
        txtNotice = (TextView) findViewById(R.id.txtNotice);
        // 채팅 문장
        chat_msg = (EditText) findViewById(R.id.chat_msg);
        // Removing before adding stops a second run of this method, from onNewIntent, from
        // registering watch twice, which would run its checks twice per keystroke.
        chat_msg.removeTextChangedListener(watch);
        send_btn = (Button) findViewById(R.id.sendbtn);
        chat_msg_count = (TextView) findViewById(R.id.chat_msg_count);
        // Tapping send takes the same path as a newline with flagEnter on: sendMessageGo.
        send_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                sendMessageGo();
            }
        });
        chat_msg.addTextChangedListener(watch);
        // 알림판
        hiddenPanel = (ViewGroup)findViewById(R.id.hiddenPanel);
        hiddenAlarm = (TextView) findViewById(R.id.hiddenAlarm);
        // The strip starts hidden with isPanelShown false, so the flag and the view agree before
        // any toggle.
        hiddenPanel.setVisibility(View.INVISIBLE);
        isPanelShown = false;
        // The default handler only slides the strip back up. onNotice may replace it with one that
        // opens the recent list.
        hiddenPanel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                slideUpDown(hiddenPanel);
            }
        });
        // 친구등록 / 스팸차단 바로가기
        txtProfile = (TextView) findViewById(R.id.txtProfile);
        txtRecent  = (TextView)findViewById(R.id.txtRecent);
        txtPhoto = (TextView)findViewById(R.id.txtPhoto);
        txtBlock = (TextView)findViewById(R.id.txtBlock);
        txtFriend = (TextView)findViewById(R.id.txtFriend);
        txtSingo = (TextView) findViewById(R.id.txtSingo);
        // Profile and recent articles both open with the partner's gcm_fuser_sno as view_mb_id,
        // then close the bottom menu if it is open.
        txtProfile.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent(ChatActivity.context, Profile.class);
                i.putExtra("view_mb_id", bundle.getString("gcm_fuser_sno"));
                ChatActivity.context.startActivity(i);
                if (isPanelShown2) {
                    slideUpDown2(hiddenMenu);
                }
            }
        });
        txtRecent.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent(ChatActivity.context, Article.class);
                i.putExtra("view_mb_id", bundle.getString("gcm_fuser_sno"));
                ChatActivity.context.startActivity(i);
                if (isPanelShown2) {
                    slideUpDown2(hiddenMenu);
                }
            }
        });
        // Block and friend run the same actions as the attachment menu's items, then close the
        // bottom menu if it is open.
        txtBlock.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                processBlock();
                if (isPanelShown2) {
                    slideUpDown2(hiddenMenu);
                }
            }
        });
        txtFriend.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                processFriend();
                if (isPanelShown2) {
                    slideUpDown2(hiddenMenu);
                }
            }
        });
        // Opens the same PoliceReport screen as the attachment menu's layPolice item.
        txtSingo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                policeClickListener();
                if (isPanelShown2) {
                    slideUpDown2(hiddenMenu);
                }
            }
        });
        // 상태바 정의
        imgNew = (ImageView)findViewById(R.id.imgNew);
        txtName = (TextView)findViewById(R.id.txtName);
        txtArea1 = (TextView)findViewById(R.id.txtArea1);
        txtBasic = (TextView)findViewById(R.id.txtBasic);
        // After 3000 ms it plays fade_out on layGov and sets it GONE.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Animation fadeOut = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.fade_out);
                layGov.startAnimation(fadeOut);
                layGov.setVisibility(View.GONE);
            }
        }, 3000);
        // Must come last, because init uses messagesContainer, hiddenMenu and the other views
        // found above.
        init();
    }
    /**
     * Resets the message list and starts the first HttpLoad. If a reload happens while the bottom
     * menu is open, the menu is closed first.
     */
    private void init() {
        if (isPanelShown2) {
            slideUpDown2(hiddenMenu);
        }

        chatHistory = new ArrayList<MessageItem>();

        // Each call gets a fresh adapter with its own empty list, kept apart from chatHistory, so
        // a reload does not append to the old room's rows.
        adapter = new ChatAdapter(ChatActivity.this, new ArrayList<MessageItem>());
        messagesContainer.setAdapter(adapter);
        // 길게 클릭시 클립보드 적용
        messagesContainer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position, long id) {
                JBfunction.Toast(ChatActivity.this, "선택하신 대화내용이 클립보드에 저장 되었습니다.");
                MessageItem item = (MessageItem)parent.getAdapter().getItem(position);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(item.getMessMess());
                return true;
            }});


        if (JBfunction.jbIsOnline(this)) {
            // 기록 읽기
            new HttpLoad().execute();
        } else {
            // Without a connection the history cannot load, so a non-cancellable dialog finishes
            // the room when it is confirmed.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.internet)
                    .setCancelable(false)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }
    /**
     * Turns the server's mess_wdate into a day label and a time label. It adds a date row when the
     * day changes, then adds the message with its wdate replaced by the time label. It touches the
     * adapter and the ListView, so it must run on the UI thread; every caller here is an
     * onPostExecute.
     */
    public void displayMessage(MessageItem message) {
        String messDate = "";
        String messTime = "";
        // The parse pattern uses single letters, so unpadded fields such as month 3, hour 9 or
        // second 5 parse as well as padded ones. The two output patterns take the weekday (E) and
        // the AM/PM marker (a) from the default locale.
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-M-d H:m:s");
        SimpleDateFormat sdFormatDate = new SimpleDateFormat("yyyy년 M월 d일 (E)");
        SimpleDateFormat sdFormatTime = new SimpleDateFormat("a h:mm");

        // When parsing fails, the stack trace is printed and both labels stay empty, and the
        // message's wdate is still overwritten with the empty time label further down.
        try {
            Date date = sdFormat.parse(message.getMessWdate());
            messDate = sdFormatDate.format(date);
            // For example, hour 14 and minute 7 give "h:mm" as 2:07, after the locale's PM marker.
            messTime = sdFormatTime.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 상대방 메세지의 작성일시를 last_wdate 로 보냄
        if (!message.getIsMe()) lastWdate = message.getMessWdate();
        // Comes after the lastWdate capture on purpose: the message's wdate is overwritten with
        // the short time below, after which the raw value is gone. For three messages on one day
        // followed by one on the next, the list becomes a date row, 3 rows, a date row and 1 row.
        if (!messDate.equals(checkDate)) {
            // 날짜 데이타 표시용
            MessageItem message2 = new MessageItem();
            // A date row carries only the day label in messMess, with isMe false. Every other
            // field is an empty string.
            message2.setMessSno("");
            message2.setIsMe(false);
            message2.setMessMess(messDate);
            message2.setMessGubun("");
            message2.setMessWdate("");
            message2.setUserThum("");
            message2.setUserSex("");
            message2.setUserSno("");
            message2.setMessAdd1("");
            message2.setMessAdd2("");
            message2.setMessAdd3("");
            message2.setUserAuth("");
            message2.setMessImg("");
            message2.setMessThum("");

            adapter.add(message2);
            checkDate = messDate;
        }
        message.setMessWdate(messTime);
        // Notify first, then scroll, so the new last row exists when the selection moves to it.
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll();
    }

    /**
     * Selects the last row after each appended message, so the list follows new messages even when
     * the user had scrolled up.
     */
    private void scroll() {
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode) {
            case 2235: {
                // 기프티콘
                if (intent != null) {
                    String giftMess = intent.getStringExtra("giftMess");
                    String giftCode = intent.getStringExtra("giftCode");
                    String giftImage = intent.getStringExtra("giftImage");
                    new HttpMessageSend().execute(giftMess, giftCode, giftImage);
                }
                break;
            }
            case 2589: {
                // ImagePicker turns both the gallery and the camera results into a bitmap. When it
                // is non-null, the preview shows and send is enabled even with an empty text box.
                bitmap = ImagePicker.getImageFromResult(this, resultCode, intent);
                if (bitmap != null) {
                    layPhoto.setVisibility(View.VISIBLE);
                    user_photo.setImageBitmap(bitmap);
                    send_btn.setEnabled(true);
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }
    /**
     * flagBlock chooses the direction. When it is false, a confirmation dialog guards the request,
     * and its confirm button also checks connectivity. When it is true, HttpBlockTalk runs
     * straight away with flag_block "N" and no online check. Both paths dismiss the attachment
     * menu if it exists.
     */
    private void processBlock() {
        if(!flagBlock) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatActivity.context);
            // 다이얼 로그 제목을 설정합니다.
            alertDialog.setTitle("차단 확인");
            // 다이얼 로그 내용을 설정합니다.
            alertDialog.setMessage("대화 상대를 차단 하시겠습니까?");

            //  "예" 버튼을 눌렀을때 클릭이벤트를 설정합니다.
            alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (JBfunction.jbIsOnline(ChatActivity.this)) {
                        new HttpBlockTalk().execute();
                        if (mSupportInfoDialog != null) {
                            mSupportInfoDialog.dismiss();
                        }
                    } else {
                        new AlertDialog.Builder(ChatActivity.this)
                                .setMessage(R.string.internet)
                                .setPositiveButton("확인",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        }).show();
                    }
                }
            });
            // "아니오" 버튼을 눌렀을때 클릭이벤트를 설정합니다.
            alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                // NO 버튼 클릭시 동작
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // 다이얼로그를 보여줍니다.
            alertDialog.show();
        }
        else {
            // 해제
            new HttpBlockTalk().execute();
            if (mSupportInfoDialog != null) {
                mSupportInfoDialog.dismiss();
            }
        }
    }
    /**
     * When online, starts HttpFriendTalk, whose flag_friend is chosen by flagFriend, and closes
     * the attachment menu. When offline, it only shows the R.string.internet notice.
     */
    private void processFriend() {
        if (JBfunction.jbIsOnline(ChatActivity.this)) {
            new HttpFriendTalk().execute();
            if (mSupportInfoDialog != null) {
                mSupportInfoDialog.dismiss();
            }
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.internet)
                    .setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).show();
        }
    }
    /**
     * Inflates custom_dialog_chat and opens it as a title-less Dialog with a transparent window
     * background, so only the layout's own drawing shows. Each of the five items calls one of the
     * handlers below, and they close the dialog through mSupportInfoDialog.
     */
    private void callChatBox() {
        final LinearLayout layout = (LinearLayout) View.inflate(ChatActivity.context,
                R.layout.custom_dialog_chat, null);
        LinearLayout layGallery = (LinearLayout)layout.findViewById(R.id.layGallery);
        layGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                galleryClickListener();
            }
        });
        LinearLayout layCamera = (LinearLayout)layout.findViewById(R.id.layCamera);
        layCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cameraClickListener();
            }
        });
        LinearLayout layFriend = (LinearLayout)layout.findViewById(R.id.layFriend);
        layFriend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                friendClickListener();
            }
        });
        LinearLayout layBlock = (LinearLayout)layout.findViewById(R.id.layBlock);
        layBlock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                blockClickListener();
            }
        });
        LinearLayout layPolice = (LinearLayout)layout.findViewById(R.id.layPolice);
        layPolice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                policeClickListener();
            }
        });
        // 대화상자 보여주기
        mSupportInfoDialog = new Dialog(ChatActivity.context);
        mSupportInfoDialog.setCancelable(true);
        mSupportInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSupportInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mSupportInfoDialog.setContentView(layout);
        mSupportInfoDialog.show();
    }
    /**
     * Closes the menu, then offers a chooser over ACTION_PICK for external images. The result
     * comes back under PICK_IMAGE_ID.
     */
    private void galleryClickListener() {
        if (mSupportInfoDialog != null) {
            mSupportInfoDialog.dismiss();
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "갤러리앱 선택"), PICK_IMAGE_ID);
    }
    /**
     * Asks the camera app to write its photo to ImagePicker's temp file through a content URI from
     * this app's FileProvider authority. The result uses the same request code as the gallery.
     */
    private void cameraClickListener() {
        if (mSupportInfoDialog != null) {
            mSupportInfoDialog.dismiss();
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("return-data", true);
        Uri photoUri = FileProvider.getUriForFile(ChatActivity.context, "com.fennonia.mobile.fileprovider", ImagePicker.getTempFile(getApplicationContext()));
        cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);

        // On SDK 21 and below, the URI is also put into ClipData with the read and write grant
        // flags, so the camera app is given access to write it.
        if (Build.VERSION.SDK_INT <= 21)
        {
            cameraIntent.setClipData(ClipData.newRawUri("", photoUri));
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivityForResult(cameraIntent, PICK_IMAGE_ID);
    }
    /**
     * Thin wrapper for the attachment menu, so that its friend item runs the same path as the
     * bottom menu's txtFriend.
     */
    private void friendClickListener() {
        processFriend();
    }
    /**
     * Thin wrapper for the attachment menu's block item, so that it runs processBlock just like
     * txtBlock.
     */
    private void blockClickListener() {
        processBlock();
    }
    /**
     * Closes the attachment menu if it exists, then opens PoliceReport with the partner's sno and
     * name from the bundle.
     */
    private void policeClickListener() {
        if (mSupportInfoDialog != null) {
            mSupportInfoDialog.dismiss();
        }
        Intent i = new Intent(this,
                PoliceReport.class);
        i.putExtra("user_sno2", bundle.getString("gcm_fuser_sno"));
        i.putExtra("user_name", bundle.getString("gcm_fuser_name"));
        startActivity(i);
    }
    /**
     * Checks the text box and hands the send to HttpMessageSend. The box is read trimmed, so
     * leading and trailing spaces and newlines never reach the server.
     */
    private void sendMessageGo() {
        String messageText = chat_msg.getText().toString().trim();
        // Nothing to send: clearing still wipes input made only of whitespace. For example, "  \n"
        // leaves an empty box and no request.
        if (TextUtils.isEmpty(messageText) && bitmap==null) {
            chat_msg.setText("");
            return;
        }
        // The limit counts trimmed characters. At 612 characters the dialog reports 612 and the
        // method returns, leaving the text in the box so it can be split.
        if(messageText.length()>500){
            new AlertDialog.Builder(ChatActivity.context)
                    .setTitle("안내")
                    .setMessage(
                            "한번에 전송 가능한 메세지는 500자입니다.\n"
                                    + "긴 글의 경우 나누어서 전송해 주세요.\n"
                                    + "(현재 " + Integer.toString(messageText.length())
                                    + "자 입력)")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return;
        }

        // Clearing the box and disabling send before the task starts means a second tap cannot
        // send again until the result returns. HttpMessageSend re-enables the button on a null
        // reply or on success 0. The two empty arguments mean no gift code or image.
        if (JBfunction.jbIsOnline(this)) {
            chat_msg.setText("");
            send_btn.setEnabled(false);
            new HttpMessageSend().execute(messageText, "", "");
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.internet)
                    .setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).show();
        }
    }

    /**
     * Toggles the bottom menu and the dim layer behind it. When showing, the half-transparent
     * black is set only when ani_down ends; when hiding, it is cleared to transparent as soon as
     * ani_up starts, so the dim never shows without the menu. The bullet icon swaps between
     * icon_bullet2 (open) and icon_bullet1 (closed).
     */
    public void slideUpDown2(View view){
        if(!isPanelShown2) {
            // Show the panel
            Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.ani_down);
            bottomUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    layBlack.setBackgroundColor(Color.parseColor("#80000000"));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hiddenMenu.startAnimation(bottomUp);
            hiddenMenu.setVisibility(View.VISIBLE);
            isPanelShown2 = true;
            imgMenu.setImageDrawable(getResources().getDrawable(R.mipmap.icon_bullet2));
        }
        else {
            // Hide the Panel
            Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.ani_up);
            bottomUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layBlack.setBackgroundColor(Color.parseColor("#00000000"));
                }
                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hiddenMenu.startAnimation(bottomUp);
            hiddenMenu.setVisibility(View.INVISIBLE);
            isPanelShown2 = false;
            imgMenu.setImageDrawable(getResources().getDrawable(R.mipmap.icon_bullet1));
        }
    }

    // Non sync Tasks
    private class HttpLoadNotRead extends AsyncTask<String, String, JSONObject> {
        /** 에러 결과처리 메세지 **/
        private int success;
        /**
         * success and message belong to this task and hide the activity fields of the same names.
         * They are set on the background thread and read in onPostExecute.
         */
        private String message;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the background work starts, so timer ticks and broadcasts skip their
            // polls until onPostExecute clears the flag.
            flagRefresh = true;
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_sno", user_sno);
            params.put("user_uuid", user_uuid);
            params.put("user_sno2", bundle.getString("gcm_fuser_sno"));
            params.put("user_sno2_name", bundle.getString("gcm_fuser_name"));
            // Sends lastWdate, the raw write time of the partner's newest shown message, so the
            // server can limit the reply to later rows.
            params.put("last_wdate", lastWdate);
            JSONObject json = JBConn.httpRequest("http://m.chatserver.example/nchat/bang_message.php", params);
            if (json != null) {
                try {
                    // 정보 파싱
                    success = json.getInt("success");
                    message= json.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Results that arrive after the activity is destroyed are dropped before any view or
            // dialog is touched.
            if (isDestroyed()) return;
            if (json == null) {
                // 실패해도 다음 새로고침이 가능하도록 해제
                flagRefresh = false;
                return;
            } else {
                // A success of 99 closes the room: a non-cancellable dialog shows the server
                // message and finishes the activity on confirm. The timer stops at once, so no
                // more polls are queued while the dialog is up.
                if (success == 99) {
                    new AlertDialog.Builder(ChatActivity.context)
                            .setTitle("대화방 알림")
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                    // Timer 멈추기
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } else if (success == 1) {
                    try {
                        // 데이타배열
                        JSONArray array = json.getJSONArray("data_list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = (JSONObject) array.get(i);
                            MessageItem tempMessage = new MessageItem();
                            tempMessage.setMessSno(jsonObject.getString("mess_sno"));
                            tempMessage.setIsMe(jsonObject.getBoolean("mess_isme"));
                            tempMessage.setMessMess(jsonObject.getString("mess_mess"));
                            tempMessage.setMessGubun(jsonObject.getString("mess_gubun"));
                            tempMessage.setMessWdate(jsonObject.getString("mess_wdate"));
                            tempMessage.setUserThum(jsonObject.getString("user_thum"));
                            tempMessage.setUserImage(jsonObject.getString("user_image"));
                            tempMessage.setUserName(jsonObject.getString("user_name"));
                            tempMessage.setUserSex(jsonObject.getString("user_sex"));
                            tempMessage.setUserSno(jsonObject.getString("user_sno"));
                            tempMessage.setMessAdd1(jsonObject.getString("mess_add1"));
                            tempMessage.setMessAdd2(jsonObject.getString("mess_add2"));
                            tempMessage.setMessAdd3(jsonObject.getString("mess_add3"));
                            tempMessage.setUserAuth(jsonObject.getString("user_auth"));
                            tempMessage.setMessImg(jsonObject.getString("mess_img"));
                            tempMessage.setMessThum(jsonObject.getString("mess_thum"));
                            chatHistory.add(tempMessage);
                            displayMessage(tempMessage);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cleared on every path past the null check, so the next tick can poll. The busy
            // dialog left by the first load is closed here if it is still up.
            flagRefresh = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    // Non sync Tasks
    private class HttpFriendTalk extends AsyncTask<String, String, String> {
        /** 에러 결과처리 메세지 **/
        private int success;
        /**
         * Own result fields: 0 and null until a response parses, and they stay that way when none
         * arrives.
         */
        private String message;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_sno", user_sno);
            params.put("user_uuid", user_uuid);
            // The request names the room by the bundle's current_sid, not by gcm_fuser_sno.
            params.put("mb_id", bundle.getString("current_sid"));
            params.put("user_device", "A");
            params.put("user_app_code", "new1");
            // flagFriend selects the direction: "N" when it is true, "Y" otherwise.
            if (flagFriend) {
                // 해제
                params.put("flag_friend", "N");
            }
            else {
                params.put("flag_friend", "Y");
            }
            JSONObject json = JBConn.httpRequest("http://m.chatserver.example/nchat/bang_friend.php", params);
            if (json != null) {
                try {
                    // 정보 파싱
                    success = json.getInt("success");
                    message= json.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returns null in every case. The outcome reaches onPostExecute only through the
            // success and message fields.
            return null;
        }
        @Override
        protected void onPostExecute(String k) {
            if (isDestroyed()) return;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Only 1 counts as done and shows the friend toast. Any other value, including the 0
            // left when no JSON arrived, shows the server's message in a dialog.
            if (success == 1) {
                JBfunction.BookmarkToast(ChatActivity.this, "친구 추가 되었습니다.", R.mipmap.ic_favorite_white_48dp);
            } else {
                new AlertDialog.Builder(ChatActivity.context)
                        .setTitle("안내")
                        .setMessage(message)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
            }
        }
    }
    // Non sync Tasks
    private class HttpBlockTalk extends AsyncTask<String, String, String> {
        /** 에러 결과처리 메세지 **/
        private int success;
        /**
         * Own result fields, as in HttpFriendTalk, left at 0 and null when no response parses.
         */
        private String message;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_sno", user_sno);
            params.put("user_uuid", user_uuid);
            params.put("mb_id", bundle.getString("current_sid"));
            params.put("user_device", "A");
            params.put("user_app_code", "new1");
            // flagBlock selects the direction: "N" when it is true, "Y" otherwise. The room is
            // again named by current_sid.
            if (flagBlock) {
                // 해제
                params.put("flag_block", "N");
            }
            else {
                params.put("flag_block", "Y");
            }
            JSONObject json = JBConn.httpRequest("http://m.chatserver.example/nchat/bang_block.php", params);
            if (json != null) {
                try {
                    // 정보 파싱
                    success = json.getInt("success");
                    message= json.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String k) {
            if (isDestroyed()) return;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Only 1 shows the block toast. Any other value, including the default 0, shows the
            // server's message.
            if (success == 1) {
                JBfunction.BookmarkToast(ChatActivity.this, "차단 되었습니다.", R.mipmap.ic_block_white_48dp);
            } else {
                new AlertDialog.Builder(ChatActivity.context)
                        .setTitle("안내")
                        .setMessage(message)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
            }
        }
    }

    // Non sync Tasks
    private class HttpDeleteTalk extends AsyncTask<String, String, String> {
        /** 에러 결과처리 메세지 **/
        private int success;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses a busy dialog that is already showing instead of stacking a second one.
            if (progressDialog == null) {
                progressDialog = JBProgressDialog.show(context, true);
            }
        }
        @Override
        protected String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_sno", user_sno);
            params.put("user_uuid", user_uuid);
            // The room to delete goes in the del parameter, taken from current_sid.
            params.put("del", bundle.getString("current_sid"));
            params.put("user_device", "A");
            params.put("user_app_code", "new1");
            JSONObject json = JBConn.httpRequest("http://m.chatserver.example/nchat/bang_delete.php", params);
            if (json != null) {
                // The full response is logged under the tag chatdev before parsing.
                Log.e("chatdev", json.toString());
                try {
                    // 정보 파싱
                    success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String k) {
            if (isDestroyed()) return;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // On 1 the room finishes and the recent-conversations list opens through the deep-link
            // scheme. Any other value shows a fixed error dialog, because this task keeps no
            // server message.
            if (success == 1) {
                JBfunction.Toast(ChatActivity.this,
                        "삭제 되었습니다.");
                finish();
                Intent connect = new Intent();
                connect.setAction(Intent.ACTION_VIEW);
                connect.setData(Uri.parse("new1app://new1?url=http://m.chatweb.example/mtime_talk_recently_list3.php"));
                connect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                connect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                connect.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(connect);
            } else {
                new AlertDialog.Builder(ChatActivity.context)
                        .setMessage("삭제중 오류 발생")
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
            }

        }
    }
    // Non sync Tasks
    private class HttpLoad extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the busy dialog for the first load only when none is already up.
            if (progressDialog == null) {
                progressDialog = JBProgressDialog.show(context, true);
            }
            // Holds off polling during the first load, so an early timer tick or broadcast cannot
            // append rows before the history is in.
            flagRefresh = true;
        }
        @Override
        protected String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_sno", user_sno);
            params.put("user_uuid", user_uuid);
            params.put("user_sno2", bundle.getString("gcm_fuser_sno"));
            params.put("user_sno2_name", bundle.getString("gcm_fuser_name"));
            // page_init "Y" is sent only by this first load; the polls send last_wdate instead.
            params.put("page_init", "Y");
            // 기기 / 애플리케이션 코드 변수 추가
            params.put("user_device", "A");
            params.put("user_app_code", "new1");
            // Written to the activity's json field, and success and pageEnd also go to activity
            // fields, unlike the other tasks, which keep their own.
            json = JBConn.httpRequest("http://m.chatserver.example/nchat/bang_message.php", params);
            if (json != null) {
                try {
                    // 정보 파싱
                    success = json.getInt("success");
                    pageEnd= json.getInt("pageEnd");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String k) {
            if (isDestroyed()) return;
            flagRefresh = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (json == null) {
                JBfunction.Toast(ChatActivity.this, getString(R.string.internet_nogood));
            } else {
                if (success == 1) {
                    try {
                        JSONObject jsonObject = json.getJSONObject("user");
                        // user_sex "2" picks color_woman for the nickname and any other value
                        // picks color_man. The age follows in parentheses.
                        if (jsonObject.getString("user_sex").equals("2")) {
                            txtName.setText(Html.fromHtml("<font color='"+ ChatActivity.context.getResources().getColor(R.color.color_woman) +"'><b>"+jsonObject.getString("user_nick")+"</b></font> ("+jsonObject.getString("user_age")+"세) "));
                        } else {
                            txtName.setText(Html.fromHtml("<font color='"+ ChatActivity.context.getResources().getColor(R.color.color_man) +"'><b>"+jsonObject.getString("user_nick")+"</b></font> ("+jsonObject.getString("user_age")+"세) "));
                        }
                        // user_new "Y" shows the new-member badge. Any other value shows
                        // blank_dot, which keeps the slot filled.
                        if (jsonObject.getString("user_new").equals("Y")) {
                            imgNew.setImageDrawable(getResources().getDrawable(R.mipmap.icon_newmem_new));
                        } else {
                            imgNew.setImageDrawable(getResources().getDrawable(R.mipmap.blank_dot));
                        }
                        txtArea1.setText(jsonObject.getString("user_area1"));
                        txtBasic.setText(Html.fromHtml(jsonObject.getString("user_basic2")));
                        // 프로필 사진보기
                        txtPhoto.setText("사진("+json.getString("photo_count")+")");
                        if (!json.getString("photo_count").equals("0")) {
                            txtPhoto.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {
                                    Intent i = new Intent(ChatActivity.context, Profile.class);
                                    i.putExtra("view_mb_id", bundle.getString("gcm_fuser_sno"));
                                    i.putExtra("view_photo_only", "Y");
                                    ChatActivity.context.startActivity(i);
                                    if (isPanelShown2) {
                                        slideUpDown2(hiddenMenu);
                                    }
                                }
                            });
                        }

                        // 데이타배열
                        JSONArray array = json.getJSONArray("data_list");
                        // Rows go to displayMessage in server order, so the server's ordering
                        // decides where the date rows fall and which partner row sets lastWdate.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject2 = (JSONObject) array.get(i);
                            MessageItem tempMessage = new MessageItem();
                            tempMessage.setMessSno(jsonObject2.getString("mess_sno"));
                            tempMessage.setIsMe(jsonObject2.getBoolean("mess_isme"));
                            tempMessage.setMessMess(jsonObject2.getString("mess_mess"));
                            tempMessage.setMessGubun(jsonObject2.getString("mess_gubun"));
                            tempMessage.setMessWdate(jsonObject2.getString("mess_wdate"));
                            tempMessage.setUserThum(jsonObject2.getString("user_thum"));
                            tempMessage.setUserImage(jsonObject2.getString("user_image"));
                            tempMessage.setUserName(jsonObject2.getString("user_name"));
                            tempMessage.setUserSex(jsonObject2.getString("user_sex"));
                            tempMessage.setUserSno(jsonObject2.getString("user_sno"));
                            tempMessage.setMessAdd1(jsonObject2.getString("mess_add1"));
                            tempMessage.setMessAdd2(jsonObject2.getString("mess_add2"));
                            tempMessage.setMessAdd3(jsonObject2.getString("mess_add3"));
                            tempMessage.setUserAuth(jsonObject2.getString("user_auth"));
                            tempMessage.setMessImg(jsonObject2.getString("mess_img"));
                            tempMessage.setMessThum(jsonObject2.getString("mess_thum"));
                            chatHistory.add(tempMessage);
                            displayMessage(tempMessage);
                        }
                        // 로딩다시 시작
                        loadingMore = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    // Non sync Tasks
    private class HttpMessageSend extends AsyncTask<String, String, String> {
        /**
         * Raw reply body. It stays null when building the entity throws
         * UnsupportedEncodingException, because no request is sent then.
         */
        String sResponse = null;
        @Override
        protected String doInBackground(String... args) {
            // UTF-8 for every text part, so non-ASCII text such as Korean is sent intact.
            Charset chars = Charset.forName("UTF-8");
            final MultipartEntity multiPartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                // The local part names hide the activity fields, so the values are read through
                // ChatActivity.this.
                StringBody user_uuid = new StringBody(ChatActivity.this.user_uuid, chars);
                StringBody user_sno = new StringBody(ChatActivity.this.user_sno, chars);
                StringBody user_sno2 = new StringBody(ChatActivity.this.bundle.getString("gcm_fuser_sno"), chars);
                // Argument order is text, gift code, gift image. Plain sends from sendMessageGo
                // pass empty strings for the last two.
                StringBody content = new StringBody(args[0], chars);
                StringBody gift_code = new StringBody(args[1], chars);
                StringBody gift_img = new StringBody(args[2], chars);
                StringBody userDevice = new StringBody("A", chars);
                multiPartEntity.addPart("user_uuid", user_uuid);
                multiPartEntity.addPart("user_sno", user_sno);
                multiPartEntity.addPart("user_sno2", user_sno2);
                multiPartEntity.addPart("content", content);
                multiPartEntity.addPart("gift_code", gift_code);
                multiPartEntity.addPart("gift_image", gift_img);
                multiPartEntity.addPart("user_device", userDevice);
                // 이미지 변환 - 여기서부터 시작 //
                if (bitmap!=null) {
                    String file_name = PrefUtil.getPreferences(context, "user_sno") + ".jpg"; // MainActivity 가 저장한 prefs (chat_member 에는 없음)

                    // 350KB 이하가 될 때까지 JPEG 품질을 낮춰 압축
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Starts at quality 100 and steps down by 10 while the size in whole KB, by
                    // integer division, is above 350. For example, 900,000 bytes is 878 KB, so it
                    // tries again at 90, 80 and lower until the result is 350 KB or less; 358,000
                    // bytes gives 349 and stops at once.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    int nQuality = 100;
                    while (baos.toByteArray().length / 1024 > 350) {
                        nQuality = nQuality - 10;
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, nQuality, baos);
                    }
                    // The compressed bytes go as the thumb_img part, named after the user's sno
                    // with ".jpg".
                    ByteArrayBody bab = new ByteArrayBody(baos.toByteArray(), file_name);
                    multiPartEntity.addPart("thumb_img", bab);

                }
                // 이미지 변환 - 여기까지  //
                sResponse = JBfunction.multipost("http://m.chatserver.example/nchat/mess_send.php", multiPartEntity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return sResponse;
        }

        @Override
        protected void onPostExecute(String k) {
            // A reply that arrives after destruction is ignored.
            if (isDestroyed()) return;
            // No reply: reports a poor connection and re-enables send. The text box stays empty
            // because it was cleared before sending.
            if (k == null) {
                JBfunction.Toast(ChatActivity.this, getString(R.string.internet_nogood));
                send_btn.setEnabled(true);
            } else {
                if (k != null) {
                    // JSON Object
                    JSONObject respObj;
                    try {
                        respObj = new JSONObject(k);
                        // Every key read here must be present. A missing isPay or message2 throws
                        // into the catch below, which shows the exception text as a toast.
                        int success = respObj.getInt("success");
                        String message = respObj.getString("message");
                        // 전송가능여부
                        int isPay = respObj.getInt("isPay");
                        String message2 = respObj.getString("message2");
                        // isPay is checked before success. 2 offers, on confirm, to leave for the
                        // voucher page through the deep-link scheme, and cancel keeps the room. In
                        // these branches the send button stays disabled until the text changes
                        // again.
                        if (isPay == 2) {
                            // 팝업창 띄운후 충전으로 넘기기
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatActivity.context);
                            // 다이얼 로그 제목을 설정합니다.
                            alertDialog.setTitle("안내");
                            // 다이얼 로그 내용을 설정합니다.
                            alertDialog.setMessage(message2);

                            //  "예" 버튼을 눌렀을때 클릭이벤트를 설정합니다.
                            alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 링크로 이동
                                    finish();
                                    Intent connect = new Intent();
                                    connect.setAction(Intent.ACTION_VIEW);
                                    connect.setData(Uri.parse("new1app://new1?url=http://m.chatweb.example/mtime_my_time_voucher.php"));
                                    connect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    connect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    connect.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(connect);
                                }
                            });
                            // "아니오" 버튼을 눌렀을때 클릭이벤트를 설정합니다.
                            alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                // NO 버튼 클릭시 동작
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            // 다이얼로그를 보여줍니다.
                            alertDialog.show();
                        }
                        else if (isPay == 5) {
                            // isPay 5 works the same way as 2, but its confirm button opens
                            // another web page through the deep-link scheme.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatActivity.context);
                            // 다이얼 로그 제목을 설정합니다.
                            alertDialog.setTitle("안내");
                            // 다이얼 로그 내용을 설정합니다.
                            alertDialog.setMessage(message2);

                            //  "예" 버튼을 눌렀을때 클릭이벤트를 설정합니다.
                            alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 링크로 이동
                                    finish();
                                    Intent connect = new Intent();
                                    connect.setAction(Intent.ACTION_VIEW);
                                    connect.setData(Uri.parse("new1app://new1?url=http://m.chatweb.example/ppcv3/pcc_seed2.php?type=mobile&goUrl=/"));
                                    connect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    connect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    connect.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(connect);
                                }
                            });
                            // "아니오" 버튼을 눌렀을때 클릭이벤트를 설정합니다.
                            alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                // NO 버튼 클릭시 동작
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            // 다이얼로그를 보여줍니다.
                            alertDialog.show();
                        }
                        else if (success == 0) {
                            // success 0 with no isPay case matched: shows the server message and
                            // re-enables send for a retry.
                            new AlertDialog.Builder(ChatActivity.context)
                                    .setTitle("전송 실패")
                                    .setMessage(message)
                                    .setPositiveButton("확인",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            }).show();
                            send_btn.setEnabled(true);
                        } else {
                            // 데이타배열
                            JSONArray array = respObj.getJSONArray("data_list");
                            // Any other combination counts as sent, and the reply's data_list rows
                            // are appended the same way as polled ones.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = (JSONObject) array.get(i);
                                MessageItem tempMessage = new MessageItem();
                                tempMessage.setMessSno(jsonObject.getString("mess_sno"));
                                tempMessage.setIsMe(jsonObject.getBoolean("mess_isme"));
                                tempMessage.setMessMess(jsonObject.getString("mess_mess"));
                                tempMessage.setMessGubun(jsonObject.getString("mess_gubun"));
                                tempMessage.setMessWdate(jsonObject.getString("mess_wdate"));
                                tempMessage.setUserThum(jsonObject.getString("user_thum"));
                                tempMessage.setUserImage(jsonObject.getString("user_image"));
                                tempMessage.setUserName(jsonObject.getString("user_name"));
                                tempMessage.setUserSex(jsonObject.getString("user_sex"));
                                tempMessage.setUserSno(jsonObject.getString("user_sno"));
                                tempMessage.setMessAdd1(jsonObject.getString("mess_add1"));
                                tempMessage.setMessAdd2(jsonObject.getString("mess_add2"));
                                tempMessage.setMessAdd3(jsonObject.getString("mess_add3"));
                                tempMessage.setUserAuth(jsonObject.getString("user_auth"));
                                tempMessage.setMessImg(jsonObject.getString("mess_img"));
                                tempMessage.setMessThum(jsonObject.getString("mess_thum"));
                                chatHistory.add(tempMessage);
                                displayMessage(tempMessage);
                            }
                            // 비트맵 - 초기화
                            bitmap = null;
                            // The attachment is cleared only here, after a reply with rows, so a
                            // failed send keeps the photo for a retry.
                            layPhoto.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Uses the application context, so the toast does not depend on this
                        // window.
                        Toast.makeText(getApplicationContext(), e.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
