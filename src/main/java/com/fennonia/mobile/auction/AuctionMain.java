/*
 * Hosts an auction screen whose central container holds one of six list fragments at a time. The
 * user switches lists through a themed popup menu on a dropdown button or through an arrow that
 * cycles the lists in a fixed order. Each choice sets mCurrentFragmentIndex and calls the static
 * fragmentReplace. That method relabels the button and gets a new fragment from getFragment, which
 * also stores the category text in the static purpose and passes it as the "purpose" argument. The
 * static methods depend on the static activity, context and button references that onCreate
 * assigns, so they only work once onCreate has run.
 */
package com.fennonia.mobile.auction;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fennonia.mobile.PrefUtil;
import com.fennonia.mobile.R;
import com.fennonia.mobile.addon.JBProgressDialog;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AuctionMain extends AppCompatActivity implements MenuItem.OnMenuItemClickListener {

    /**
     * Index values for the six lists: 0 is the main list, 1 to 4 are category lists and 5 is the
     * past-best list. They match dropdown_menu1 to dropdown_menu6 in order.
     */
    public static final int FRAGMENT_0 = 0;
    public static final int FRAGMENT_1 = 1;
    public static final int FRAGMENT_2 = 2;
    public static final int FRAGMENT_3 = 3;
    public static final int FRAGMENT_4 = 4;
    public static final int FRAGMENT_5 = 5;
    /**
     * Time in milliseconds of the last back press. It starts at 0, so the first press always falls
     * outside the two-second window.
     */
    private static long back_pressed = 0;                                                   //종료용 백키 체크를 위한 long 형 변수

    public static Activity fa;
    public static FragmentActivity activity;
    public static Context context;
    private static Button showMenu;                                                 // 드롭다운 메뉴 버튼

    public static String            purpose = "";                                       // (전역변수)프래그먼트에 넘겨주는 경매 분류 구분값
    public static boolean focused;
    public static boolean           another;
    public static boolean           active;

    private JSONObject json;
    private int success;
    private String message;
    private String user_sno;
    private String user_uuid;
    /**
     * Index of the list now shown. The arrow handler steps it forward and the popup handler sets
     * it directly.
     */
    static int mCurrentFragmentIndex;

    // 프로그래스 다이얼로그
    private JBProgressDialog progressDialog;

    // 백키 처리
    @Override
    public void onBackPressed() {
        // A second press within 2000 ms leaves the screen. For example, with the first press at
        // 10000 ms, a second press at 11500 ms exits because 12000 > 11500, while one at 12500 ms
        // only shows the toast again.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "\'뒤로\'버튼 한번 더 누르시면 경매화면을 종료합니다.", Toast.LENGTH_SHORT).show();
        }
        // The time is stored after every press, so each toast starts a new two-second window.
        back_pressed = System.currentTimeMillis();
    }

    // 프래그먼트 전환
    public static void fragmentReplace(int reqNewFragmentIndex) {

        //드롭다운 메뉴 수동 변경
        if (reqNewFragmentIndex == 0) {
            // An index outside 0 to 5 leaves the button label as it was.
            showMenu.setText("시간경매");
        } else if (reqNewFragmentIndex == 1) {
            showMenu.setText("애인/이성");
        } else if (reqNewFragmentIndex == 2) {
            showMenu.setText("영화/공연");
        } else if (reqNewFragmentIndex == 3) {
            showMenu.setText("여행/레저");
        } else if (reqNewFragmentIndex == 4) {
            showMenu.setText("이색알바/기타");
        } else if (reqNewFragmentIndex == 5) {
            showMenu.setText("지난 베스트 경매");
        }

        Fragment newFragment = null;
        newFragment = getFragment(reqNewFragmentIndex);                                     // Get Fragment instance

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Replacing rather than adding keeps a single list fragment in the container. The tag
        // follows the index, so index 3 gives "tName3".
        transaction.replace(R.id.ll_fragment, newFragment, "tName" + Integer.toString(reqNewFragmentIndex));
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the change may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    // 프래그먼트 구분
    private static Fragment getFragment(int idx) {
        Fragment newFragment = null;

        // 프래그먼트 index에 따른 구분
        switch (idx) {
            case FRAGMENT_0:
                // The main list gets an empty purpose. Indices 1 to 4 share FragmentDetail and are
                // told apart only by the purpose text.
                purpose = "";
                newFragment = new FragmentMain();
                break;
            case FRAGMENT_1:
                purpose = "애인/이성";
                newFragment = new FragmentDetail();
                break;
            case FRAGMENT_2:
                purpose = "영화/공연";
                newFragment = new FragmentDetail();
                break;
            case FRAGMENT_3:
                purpose = "여행/레저";
                newFragment = new FragmentDetail();
                break;
            case FRAGMENT_4:
                purpose = "이색알바/기타";
                newFragment = new FragmentDetail();
                break;
            case FRAGMENT_5:
                purpose = "지난 베스트 경매";
                newFragment = new FragmentHistory();
                break;
            default:
                purpose = "";
                break;
        }

        //해당 경매목록 계산을 위한 값 넘겨주는 부분
        Bundle bundle = new Bundle();
        // The fragment reads its category from the "purpose" argument, which holds the same value
        // as the static purpose at this moment.
        bundle.putString("purpose", purpose);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    // 경매화면 액티비티 종료
    public static void mainFinish() {
        // Finishes the most recently created instance, because onCreate overwrites fa each time.
        fa.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // focused is true only between onResume and onPause.
        focused = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        focused = true;
        // Every resume clears another.
        another = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // active is set to true in onCreate and false here, so it reports whether an instance is
        // alive.
        active = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auction_main);

        // 화살표 버튼(뒤로가기)
        ((RelativeLayout) findViewById(R.id.layHome)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                }
        );

        // 화살표 버튼(좌/우 경매목록 변경)
        ((ImageView) findViewById(R.id.imgChange)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Indices 0 to 3 step forward by one; 4 wraps to the main list (0), 5 to 1.
                        if (mCurrentFragmentIndex == FRAGMENT_0 || mCurrentFragmentIndex == FRAGMENT_1 || mCurrentFragmentIndex == FRAGMENT_2 || mCurrentFragmentIndex == FRAGMENT_3) {
                            mCurrentFragmentIndex++;
                        } else if (mCurrentFragmentIndex == FRAGMENT_4) {
                            mCurrentFragmentIndex = FRAGMENT_0;
                        } else {
                            // This branch is reached from the past-best list (index 5), which
                            // moves to the first category list.
                            mCurrentFragmentIndex = FRAGMENT_1;
                        }

                        // fragmentReplace also updates the dropdown label, so the arrow needs no
                        // label code of its own.
                        fragmentReplace(mCurrentFragmentIndex);
                    }
                });

        // 드롭다운 메뉴 버튼
        showMenu = (Button) findViewById(R.id.show_dropdown_menu);
        showMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //디자인 커스터마이즈를 위한 값 변경
                ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.JBPopupStyle);
                PopupMenu popup = new PopupMenu(ctw, showMenu);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.drop_down_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // For indices 0 to 5, fragmentReplace then overwrites this label with its
                        // own fixed text.
                        showMenu.setText(String.valueOf(item.getTitle()));
                        switch (item.getItemId()) {
                            case R.id.dropdown_menu1:
                                mCurrentFragmentIndex = FRAGMENT_0;
                                break;
                            case R.id.dropdown_menu2:
                                mCurrentFragmentIndex = FRAGMENT_1;
                                break;
                            case R.id.dropdown_menu3:
                                mCurrentFragmentIndex = FRAGMENT_2;
                                break;
                            case R.id.dropdown_menu4:
                                mCurrentFragmentIndex = FRAGMENT_3;
                                break;
                            case R.id.dropdown_menu5:
                                mCurrentFragmentIndex = FRAGMENT_4;
                                break;
                            case R.id.dropdown_menu6:
                                mCurrentFragmentIndex = FRAGMENT_5;
                                break;
                            default:
                                // An unknown item keeps the current index, so the same list is
                                // rebuilt.
                                break;
                        }
                        fragmentReplace(mCurrentFragmentIndex);
                        return true;
                    }
                });
                popup.show();
            }
        });

        // 상단우측 닫기버튼
        ((ImageView) findViewById(R.id.imgClose)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                }
        );


        //전역변수 대입
        fa = this;
        // fragmentReplace is static and reaches the fragment manager through activity, so these
        // assignments must come before the call at the end of onCreate.
        activity = this;
        context = this;

        // 액티비티 활성화 여부
        active = true;

        // preference 에서 현재 로그인한 사용자의 고유값 발췌
        user_sno = PrefUtil.getPreferences(this, "user_sno");
        user_uuid = PrefUtil.getPreferences(AuctionMain.this, "user_uuid");

        // 프래그먼트 디폴트 값 지정.
        mCurrentFragmentIndex = FRAGMENT_0;
        // onCreate also runs again when the activity is recreated, so the main list is shown again
        // at that point.
        fragmentReplace(mCurrentFragmentIndex);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The popup installs its own anonymous listener, so this method is not the one that
        // handles dropdown selections.
        return false;
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }
}
