package com.fennonia.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fennonia.mobile.addon.ChatActivity;
import com.fennonia.mobile.addon.JBfunction;
import com.fennonia.mobile.auction.AuctionMain;
import com.fennonia.mobile.auction.AuctionPopup;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Date;

import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;
import org.fenmevex.moml.webkit.pub.core.MOMLWebKit;

/**
 * Several public static fields expose the live instance, the root UI object, the current URL and
 * the push and sound settings outside the instance.
 */
public class MainActivity extends MOMLFragmentActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Only isSiteUrl reads this, and only for its host; the other URL checks in this class compare
	 * literal strings.
	 */
	public static final String MAIN_URL = "http://m.mobile-site.example/";
	/**
	 * Set at the end of onCreate.
	 */
	public static MainActivity mainactivity;
	/**
	 * Requested at runtime from onCreate on API 23 and above.
	 */
	public static final String[] MANDATORY_PERMISSIONS = { android.Manifest.permission.CAMERA,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE, };

	/**
	 * True between onResume and onPause.
	 */
	public static Boolean jbMainAlive = false;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private BackPressCloseHandler backPressCloseHandler;

	private String param1;
	/**
	 * Becomes true on the first back press on a start page and goes back to false when mHandler
	 * fires two seconds later.
	 */
	private boolean mFlag;
	/**
	 * Null until the framework creates the "root.navigation.main.webView" object; onKeyDown and
	 * onNewIntent use it.
	 */
	private WebView webView;

	/**
	 * URL of the last page that finished loading outside a redirect. onNewIntent uses null here to
	 * mean that no page has finished loading yet.
	 */
	public static String nowUrl;
	public static MOMLUIObject uiobj;

	/**
	 * Makes the daily popup check run only once per activity instance, even when no popup is
	 * shown.
	 */
	private Boolean popupLD;

	/**
	 * Setting strings read from the page scripts, falling back to the saved preference and then to
	 * "1" when empty.
	 */
	public static String setsound;
	public static String setpush;
	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean isExist;

	private final int MY_PERMISSION_REQUEST_STORAGE = 100;

	public MainActivity() {
		super();
		mFlag = false;
		webView = null;
		popupLD = false;
	}

	// 토큰 생성후, 인스턴스 아이디 토큰 값 얻어오기
	public void getInstanceIdToken() {
		// The registration service is started only when Play services are usable; otherwise
		// checkPlayServices may already have shown a dialog or finished the activity.
		if (checkPlayServices()) {
			// Start IntentService to register this application with GCM.
			Intent intent = new Intent(this, RegIntentService.class);
			startService(intent);
		}
	}

	// 토큰을 받았음을 알리는 브로드케스트 리시버
	public void registBroadcastReceiver() {
		// Each call builds a new receiver and stores it in the field that onResume registers and
		// onPause and onStop unregister. It reacts only to the "registrationComplete" action.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (action.equals("registrationComplete")) { // 액션의 이름이 동일하면
					String token = intent.getStringExtra("token"); // 인텐트의 token속성의 값을
					// 문자열화 시킨다.
				}
			}
		};
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("NewApi")
	private void checkPermission(String[] permission) {
		// The request code ties this request to the check in onRequestPermissionsResult.
		requestPermissions(permission, MY_PERMISSION_REQUEST_STORAGE);
	}

	// checkPermission에서 requestPermissions를 호출한 이후 실행되는 메서드
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only results for the request made by checkPermission are looked at; grantResults is
		// indexed in step with permissions.
		if (requestCode == MY_PERMISSION_REQUEST_STORAGE) {
			int permissionCheck = permissions.length;
			for (int i = 0; i < permissionCheck; i++) {
				int permissionResult = grantResults[i];
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isExist = true;

		backPressCloseHandler = new BackPressCloseHandler(this);

		// Stores the framework's root UI object in a static field.
		uiobj = (MOMLUIObject) getMomlView().findUIObject("root");

		MOMLWebKit.init(getMomlView());

		// 시작하면서 푸시, 소리 설정 데이터 저장
		setpush = (String) getMomlView().getRootContainer().runScript("saveVariable.setPush");
		setsound = (String) getMomlView().getRootContainer().runScript("saveVariable.setSound");

		Context context;
		String pref_setpush;
		String pref_setsound;

		context = getApplicationContext();
		pref_setpush = PrefUtil.getPreferences(context, "setpush");
		pref_setsound = PrefUtil.getPreferences(context, "setsound");

		// 빈 값이면 저장된 값, 그것도 없으면 "1" (빈 값은 저장하지 않는다)
		if ("".equals(setsound)) {
			setsound = "".equals(pref_setsound) ? "1" : pref_setsound;
		}
		if ("".equals(setpush)) {
			setpush = "".equals(pref_setpush) ? "1" : pref_setpush;
		}

		// The merged values are written back, so the next start has a fallback even if the script
		// returns "".
		PrefUtil.setPreferences(context, "setsound", setsound);
		PrefUtil.setPreferences(context, "setpush", setpush);

		// PUSH 진입시 URL 값 불러오기
		Intent intent = getIntent();
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				param1 = data.toString().replace("new1app://new1?url=", "");
			}
		}

		// 토큰을 받았음을 알리 브로드 케스트 생성
		registBroadcastReceiver();
		// 토큰을 받아오는 메소드
		getInstanceIdToken();

		// The handler is added before loadApplication at the end of onCreate. Its two flags,
		// loadingFinished and redirect, are shared by all callbacks of the decorator built below.
		getMomlView().addUIObjectHandler("root.navigation.main.webView", new DefaultUIObjectHandler() {
			// False from the first URL override until a page finishes loading outside a redirect.
			boolean loadingFinished = true;
			// Set when a new URL override arrives before the previous load has finished. The next
			// onPageStarted or onPageFinished clears it.
			boolean redirect = false;

			@Override
			public boolean onCreate(MOMLUIObject uiobject) {
				// Remote WebView debugging is turned on only for debuggable builds on API 19 and
				// above.
				if (Build.VERSION.SDK_INT >= 19
						&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					WebView.setWebContentsDebuggingEnabled(true);
				}
				webView = (WebView) MOMLHelper.findViewByClass(uiobject.getFrameLayout(), WebView.class);

				webView.getSettings().setDisplayZoomControls(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setAllowFileAccess(true);
				// Pages are always fetched from the network and never served from the HTTP cache.
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

				// UA 통계에 사용하는 부분
				String defaultUserAgentString = webView.getSettings().getUserAgentString();

				PackageInfo pi = null;
				try {
					pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("MainActivity", e.getMessage());
				}
				String appVersionName = pi.versionName;
				String appPackageName = getApplicationContext().getPackageName();
				// Example: the default agent followed by " MobileApp/2.1 (package name)". The
				// version comes from the installed package info.
				String userAgentString = defaultUserAgentString + " MobileApp" + "/" + appVersionName + " ("
						+ appPackageName + ")";
				webView.getSettings().setUserAgentString(userAgentString);

				// 터치 시 푸시, 소리 설정 값을 다시 읽어 저장
				webView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							setpush = (String) getMomlView().getRootContainer().runScript("saveVariable.setPush");
							setsound = (String) getMomlView().getRootContainer().runScript("saveVariable.setSound");

							Handler handler = new Handler();
							// The delayed second read, not the immediate one, is the one merged
							// with the saved preferences and persisted, using the same fallback
							// rule as onCreate.
							handler.postDelayed(new Runnable() {
								public void run() {
									setpush = (String) getMomlView().getRootContainer().runScript(
											"saveVariable.setPush");
									setsound = (String) getMomlView().getRootContainer().runScript(
											"saveVariable.setSound");

									Context context;
									String pref_setpush;
									String pref_setsound;

									context = getApplicationContext();
									pref_setpush = PrefUtil.getPreferences(context, "setpush");
									pref_setsound = PrefUtil.getPreferences(context, "setsound");

									if ("".equals(setsound)) {
										setsound = "".equals(pref_setsound) ? "1" : pref_setsound;
									}
									if ("".equals(setpush)) {
										setpush = "".equals(pref_setpush) ? "1" : pref_setpush;
									}

									PrefUtil.setPreferences(context, "setsound", setsound);
									PrefUtil.setPreferences(context, "setpush", setpush);

									pref_setsound = PrefUtil.getPreferences(context, "setsound");
									pref_setpush = PrefUtil.getPreferences(context, "setpush");
								}
							}, 1000);

						}
						return false;
					}
				});

				webView.getSettings().setDomStorageEnabled(true);

				userAgentString = webView.getSettings().getUserAgentString();

				try {
					// The client the framework already installed is fetched by reflection and
					// wrapped, so its handling is kept. Any exception lands in the empty catch at
					// the end, leaving the original client and skipping the deep-link load.
					Method m = webView.getClass().getMethod("getWebViewClient", (Class[]) null);
					WebViewClient wvc = (WebViewClient) m.invoke(webView, (Object[]) null);

					WebViewClientDecorator oll = new WebViewClientDecorator(wvc) {
						@Override
						public boolean shouldOverrideUrlLoading(WebView wv, String url) {
							// An override that arrives while a load is still running counts as a
							// redirect.
							if (!loadingFinished) {
								redirect = true;
							}
							loadingFinished = false;
							if (url.startsWith("sibakauction://") || url.contains("sibakauction=yes")) {
								Intent intent = new Intent(MainActivity.this, AuctionMain.class);
								Bundle b = new Bundle();
								String[] array = url.split("\\?");
								String[] array2 = (array.length > 1 ? array[1] : "").split("&"); // 쿼리 없는 링크는 빈 쿼리로
								for (int i = 0; i < array2.length; i++) {
									// Appending "=" makes a bare key such as "flag" become
									// ["flag",""], so its value is "". A value containing '=' is
									// cut at the first '=', for example "k=a=b" gives "a". A link
									// with no query yields one entry with an empty key and value.
									String[] array3 = (array2[i] + "=").split("=", -1); // '=' 없는 값은 ""
									if (array3[1] == null) {
										array3[1] = "";
									}
									b.putString(array3[0],
											JBfunction.getURLDecode(array3[1]));
								}
								// The chat branch below uses the same "INFO" key and the same
								// parsing.
								intent.putExtra("INFO", b);
								startActivity(intent);
								return true;
							} else if (url.startsWith("sibakchat://") || url.contains("sibakchat=yes")) {
								Intent intent = new Intent(MainActivity.this, ChatActivity.class);
								Bundle b = new Bundle();
								String[] array = url.split("\\?");
								String[] array2 = (array.length > 1 ? array[1] : "").split("&"); // 쿼리 없는 링크는 빈 쿼리로
								for (int i = 0; i < array2.length; i++) {
									String[] array3 = (array2[i] + "=").split("=", -1); // '=' 없는 값은 ""
									if (array3[1] == null) {
										array3[1] = "";
									}
									b.putString(array3[0],
											JBfunction.getURLDecode(array3[1]));
								}
								intent.putExtra("INFO", b);
								startActivity(intent);
								return true;
							} else if (url.contains("&open_new=Y")) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(intent);
								return true;
							}

							if (url.startsWith("http://m.mobile-site.example/html/cash") || url.startsWith("https://mcash")
									|| url.startsWith("https://mup")) { // 결제 페이지: market, intent URL 처리 후 euc-kr 로 로드
								if (url != null && url.startsWith("intent://")) {
									try {
										Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
										Intent existPackage = getPackageManager().getLaunchIntentForPackage(
												intent.getPackage());
										if (existPackage != null) {
											startActivity(intent);
										} else {
											Intent marketIntent = new Intent(Intent.ACTION_VIEW);
											marketIntent.setData(Uri.parse("market://details?id="
													+ intent.getPackage()));
											startActivity(marketIntent);
										}
										return true;
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (url != null && url.startsWith("market://")) {
									try {
										Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
										if (intent != null) {
											startActivity(intent);
										}
										return true;
									} catch (URISyntaxException e) {
										e.printStackTrace();
									}
								}
								// Payment pages are loaded in the same WebView with euc-kr as the
								// default text encoding; all other pages use utf-8.
								webView.getSettings().setDefaultTextEncodingName("euc-kr");
								webView.loadUrl(url);
							} else {
								if (url != null && url.startsWith("intent://")) {
									try {
										Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
										// The intent is limited to browsable targets, and the
										// explicit component and selector are cleared, so Android
										// resolves it only by action, data and package.
										intent.addCategory(Intent.CATEGORY_BROWSABLE);
										intent.setComponent(null);
										intent.setSelector(null);
										// If the target package has no launch intent, the user is
										// sent to its store page instead. A parse failure falls
										// through to loading the URL in the WebView.
										Intent existPackage = getPackageManager().getLaunchIntentForPackage(
												intent.getPackage());
										if (existPackage != null) {
											startActivity(intent);
										} else {
											Intent marketIntent = new Intent(Intent.ACTION_VIEW);
											marketIntent.setData(Uri.parse("market://details?id="
													+ intent.getPackage()));
											startActivity(marketIntent);
										}
										return true;
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (url != null && url.startsWith("market://")) {
									try {
										Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
										if (intent != null) {
											startActivity(intent);
										}
										return true;
									} catch (URISyntaxException e) {
										e.printStackTrace();
									}
								}
								webView.getSettings().setDefaultTextEncodingName("utf-8");
								webView.loadUrl(url);
							}

							// The URL has already been loaded here, and the wrapped client's
							// answer is what gets returned.
							return super.shouldOverrideUrlLoading(wv, url);
						}

						@Override
						public void onPageStarted(WebView wv, String url, Bitmap favicon) {
							super.onPageStarted(wv, url, favicon);
							if (!redirect) {
								loadingFinished = false;
							}
							redirect = false;
						}

						@Override
						public void onPageFinished(WebView wv, String url) {
							super.onPageFinished(wv, url);
							if (!redirect) {
								loadingFinished = true;
							}

							// 로그인 체크
							if (loadingFinished && !redirect) {
								nowUrl = url;
								// After the index or login-check page, user variables are read
								// from the scripts one second later, saved, and token registration
								// is repeated.
								if (url.startsWith("http://m.mobile-site.example/mtime_index.php")
										|| url.startsWith("http://m.mobile-site.example/king/bbs/login_check.php")) {
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										public void run() {
											String mbSex = (String) getMomlView().getRootContainer().runScript(
													"userVariable.mbSex");
											String user_sno = (String) getMomlView().getRootContainer().runScript(
													"saveVariable.jbId");
											String user_uuid = (String) getMomlView().getRootContainer().runScript(
													"saveVariable.jbEmail");
											String setpush = (String) getMomlView().getRootContainer().runScript(
													"saveVariable.setPush");

											Context context;
											context = getApplicationContext();
											PrefUtil.setPreferences(context, "mbSex", mbSex);
											PrefUtil.setPreferences(context, "user_sno", user_sno);
											PrefUtil.setPreferences(context, "user_uuid", user_uuid);
											PrefUtil.setPreferences(context, "setpush", setpush);

											// 토큰을 받았음을 알리 브로드 케스트 생성
											registBroadcastReceiver();
											// 토큰을 받아오는 메소드
											getInstanceIdToken();
										}
									}, 1000);
								}
							} else {
								redirect = false;
							}

							// 시작 페이지 광고 팝업
							if (!MainActivity.this.popupLD
									&& url.startsWith("http://m.mobile-site.example/mtime_index.php")) {
								// The elapsed time is worked out in whole minutes, and 1440
								// minutes is 24 hours. Example: last shown 25 hours ago gives
								// 1500, so the popup opens; a stored value of 0 means it was never
								// shown. This code only reads popup_time.
								long lastshow = getSharedPreferences("auction_popup", MODE_PRIVATE).getLong(
										"popup_time", 0);
								Date dlastshow = new Date(lastshow);
								long nowTimeMillis = System.currentTimeMillis();
								Date dnowTime = new Date(nowTimeMillis);
								long diff = dnowTime.getTime() - dlastshow.getTime();
								long msec = 60000;
								diff = diff / msec;

								if (lastshow == 0 || diff > 1440) {
									Intent intent = new Intent(MainActivity.this, AuctionPopup.class);
									startActivity(intent);
								}
								// Set even when the popup is not shown, so the check runs only
								// once per activity instance.
								MainActivity.this.popupLD = true;
							}

						}

						@Override
						public void onReceivedSslError(WebView wv, final SslErrorHandler handler, SslError er) {
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setMessage(R.string.notification_error_ssl_cert_invalid);

							builder.setPositiveButton("계속", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									handler.proceed();
								}
							});

							builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									handler.cancel();
								}
							});

							AlertDialog dialog = builder.create();
							dialog.show();
						}

						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							super.onReceivedError(view, errorCode, description, failingUrl);
							// Each error code listed below runs the same framework command that
							// shows the error page; codes not listed get no page.
							switch (errorCode) {
							case android.webkit.WebViewClient.ERROR_AUTHENTICATION: // 서버에서
								// 사용자
								// 인증
								// 실패
								getMomlView().getRoot().runCommand(
										"{function.root.navigation.main.showErrorWebpage}", null);
								break;
							case android.webkit.WebViewClient.ERROR_BAD_URL: // 잘못된
								// URL
								getMomlView().getRoot().runCommand(
										"{function.root.navigation.main.showErrorWebpage}", null);
								break;
							case android.webkit.WebViewClient.ERROR_CONNECT: // 서버로
								// 연결
								// 실패
								getMomlView().getRoot().runCommand(
										"{function.root.navigation.main.showErrorWebpage}", null);
								break;
							case android.webkit.WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: // SSL
								// handshake
								// 수행
								// 실패
								getMomlView().getRoot().runCommand(
										"{function.root.navigation.main.showErrorWebpage}", null);
								break;
							case android.webkit.WebViewClient.ERROR_FILE: // 일반 파일 오류
								getMomlView().getRoot().runCommand(
										"{function.root.navigation.main.showErrorWebpage}", null);
								break;
							case android.webkit.WebViewClient.ERROR_FILE_NOT_FOUND: // 파일을
								// 찾을
								// 수
								// 없습니다
								getMomlView().getRoot().runCommand(
										"{function.root.navigation.main.showErrorWebpage}", null);
								break;
							case android.webkit.WebViewClient.ERROR_HOST_LOOKUP: // 서버
								// 또는
								// 프록시
								// 호스트
								// 이름
								// 조회
								// 실패
								getMomlView().getRoot().runCommand(
										"{function.root.navigation.main.showErrorWebpage}", null);
								break;
							case android.webkit.WebViewClient.ERROR_IO: // 서버에서
								// 읽거나
								// 서버로
								// 쓰기
								// 실패
								getMomlView().getRoot().runCommand(
										"{function.root.navigation.main.showErrorWebpage}", null);
								break;
							case android.webkit.WebViewClient.ERROR_PROXY_AUTHENTICATION: // 프록시에서
								// 사용자
								// 인증
								// 실패
								getMomlView().getRoot().runCommand(
										"{function.root.navigation.main.showErrorWebpage}", null);
								break;
							case android.webkit.WebViewClient.ERROR_REDIRECT_LOOP: // 서버가
								// 너무
								// 많은
								// 리디렉션을
								// 가리킴
								getMomlView().getRoot().runCommand(
										"{function.root.navigation.main.showErrorWebpage}", null);
								break;
							case android.webkit.WebViewClient.ERROR_TIMEOUT: // 연결
								// 시간이
								// 초과되었습니다
								getMomlView().getRoot().runCommand(
										"{function.root.navigation.main.showErrorWebpage}", null);
								break;
							case android.webkit.WebViewClient.ERROR_TOO_MANY_REQUESTS: // 페이지
								// 로드중
								// 너무
								// 많은
								// 요청
								// 발생
								getMomlView().getRoot().runCommand(
										"{function.root.navigation.main.showErrorWebpage}", null);
								break;
							case android.webkit.WebViewClient.ERROR_UNKNOWN: // 알 수 없는
								// 오류
								getMomlView().getRoot().runCommand(
										"{function.root.navigation.main.showErrorWebpage}", null);
								break;
							case android.webkit.WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: // 지원하지
								// 않는
								// 인증
								// 체계입니다
								getMomlView().getRoot().runCommand(
										"{function.root.navigation.main.showErrorWebpage}", null);
								break;
							}
						}

					};

					webView.setWebViewClient(oll);

					// The push URL is loaded only when it points at the main site host over http
					// or https.
					if (param1 != "" && isSiteUrl(param1)) {
						webView.loadUrl(param1);
					}
				} catch (Exception e) {
				}

				// Returns false once the web view setup has finished.
				return false;
			}
		});

		// Loads the application description. After it, the activity is published statically and
		// permissions are requested on API 23 and above.
		this.loadApplication("moml/applicationInfo.xml");

		mainactivity = this;

		if (Build.VERSION.SDK_INT >= 23) {
			checkPermission(MANDATORY_PERMISSIONS);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		jbMainAlive = true;
		// The same receiver is registered for three actions; a single unregister call in onPause
		// removes it for all of them.
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationReady"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationGenerating"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));
	}

	/**
	 * The receiver is unregistered and the activity is marked inactive before the superclass
	 * pause.
	 */
	@Override
	protected void onPause() {
		// 브로드 캐스트 리시버 해제
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		// 메인 엑티비티 비활성화
		jbMainAlive = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	// Google Play Service Available 유무 검사
	private boolean checkPlayServices() {
		// A recoverable failure shows Google's resolution dialog, while any other failure finishes
		// the activity. Both cases return false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	private void clearPreferences() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.del1)).setMessage(getString(R.string.del2))
				.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							String packageName = "com.fennonia.mobile";
							String cmd = "pm clear " + packageName;
							Runtime runtime = Runtime.getRuntime();
							runtime.exec(cmd);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(getString(android.R.string.no), null).show();
	}

	// PUSH 진입시 url param
	@Override
	protected void onNewIntent(Intent intent) {
		// With a page already loaded, the stripped URL is loaded right away if it is a site URL.
		// Before any page has loaded, the decoded "url" query parameter is kept in param1 for the
		// web view setup to use.
		super.onNewIntent(intent);

		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				param1 = data.toString().replace("new1app://new1?url=", "");

				if (nowUrl != null) {
					try {

						// nowUrl is URL-decoded in place.
						nowUrl = URLDecoder.decode(nowUrl, "utf-8");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					if (isSiteUrl(param1)) {
						webView.loadUrl(param1);
					}

				} else {
					// Uri.getQueryParameter returns the decoded value, or null when the parameter
					// is absent.
					param1 = data.getQueryParameter("url");
				}
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.

		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 키 이벤트를 MOML Framework로 먼저 전달한다.
		if (getMomlView().relayKeyEvent(keyCode, event)) {
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Start pages are matched on the WebView's original URL, ignoring case.
			if ("http://m.mobile-site.example/".equalsIgnoreCase(webView.getOriginalUrl())
					|| "http://m.mobile-site.example/mtime_index.php".equalsIgnoreCase(webView.getOriginalUrl())) {
				// First press: the toast is shown and mFlag is reset after 2000 ms by mHandler. A
				// second press inside that window moves the task to the back and finishes.
				if (mFlag == false) {
					Toast.makeText(MainActivity.this, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
					mFlag = true;
					mHandler.sendEmptyMessageDelayed(0, 2000);
					return false;
				} else {
					moveTaskToBack(true);
					finish();
				}
			} else {
				// On other pages back goes through WebView history. With no history, the key falls
				// to the superclass.
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				}
			}

		}

		return super.superOnKeyDown(keyCode, event);
	}

	private static boolean isSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = Uri.parse(MAIN_URL).getHost();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && host != null
				&& host.equalsIgnoreCase(uri.getHost());
	}

	// 2초 뒤 mFlag 를 되돌린다: 그 안에 한 번 더 누르면 종료, 그 뒤의 누름은 다시 첫 누름이다
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mFlag = false;
		}
	};

	/**
	 * Null until registBroadcastReceiver runs in onCreate; replaced again after each login-page
	 * load.
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isExist = false;

		// Ends the whole process after destruction, so the static fields do not outlive this
		// activity.
		System.exit(0);
	}
}
