/*
 * Shows one auction category's detail screen: it loads that category's bid list and memo list from
 * the server, builds a row view for each entry, and lets the signed-in user edit or delete their
 * own one-line memos. onCreate takes the category from the arguments, onCreateView finds the
 * containers, and every onResume calls refresh, which clears both containers and starts HttpInfo.
 * Editing goes through callMemoBox's dialog to HttpMemoEdit, and deleting goes through a confirm
 * dialog to HttpDelete; on success each one calls refresh again so the lists are rebuilt. The
 * tasks share the json, success, message and progressDialog fields, and each onPostExecute returns
 * early once the fragment is no longer added.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FragmentDetail extends Fragment {
	
	/**
	 * Set from the host activity in onCreate and again in onCreateView; it serves as the Context
	 * for preferences, dialogs, Picasso loads and intents.
	 */
	public Context context;
	public FragmentActivity activity;

	/**
	 * Category string from the "purpose" argument; it is shown as the title, picks the header
	 * image and is sent as "p" with the detail and delete requests.
	 */
	private String p = "";
	/**
	 * HttpInfo writes this for every bid row it parses, so after a load it holds the idx of the
	 * last row read; HttpDelete sends that value as "idx".
	 */
	private String idx = "";

	private ImageView user_photo;
	private TextView txtArea, txtPrice, txtAge, txtDetail, txtTop, txtPrice2;
	/**
	 * Read from preferences each time the view is created and sent with the memo edit and delete
	 * requests; HttpInfo rereads preferences instead of using these.
	 */
	private String user_sno, user_uuid;
	/**
	 * layCh1 receives the bid rows and layComment the memo rows; refresh empties both before each
	 * reload.
	 */
	private LinearLayout layCh1,layComment,layNotice;

    /**
     * Last parsed reply, shared by HttpInfo and HttpMemoEdit: each task overwrites it in the
     * background and reads it back in onPostExecute, where null means the request returned
     * nothing.
     */
    private JSONObject json = null;
    /**
     * Holds the memo edit dialog most recently opened by callMemoBox, so the edit task can close
     * it on success.
     */
    private Dialog mSupportInfoDialog;
	/**
	 * Single slot for the progress dialog of whichever task is running; HttpDelete creates one
	 * only when the slot is empty and clears the slot after dismissing.
	 */
	private JBProgressDialog progressDialog;
	private String message;
    /**
     * Server "success" code from the last edit or info reply, where 1 means success; if a reply
     * throws before this key is read, the value from an earlier reply stays.
     */
    private int success;
	private String linkUrl;
	private String backColor;
    private ImageView imgBid,imgBid2;

    private Boolean viewOk;

	@Override
	public void onResume() {
		super.onResume();
        // Reloads on every resume, so returning from AuctionWrite or AuctionView shows fresh
        // lists; this relies on onCreateView having already found the containers.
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
		context = this.getActivity();

        // The arguments bundle must carry "purpose"; if no arguments were set, getArguments
        // returns null and this line throws.
        p = getArguments().getString("purpose");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_detail, container, false);

		activity = this.getActivity();
		// Both fields are set again here because the view can be created again after onCreate; the
		// preference reads below need a non-null context.
		context = this.getActivity();
		
		// get default data
		user_sno = PrefUtil.getPreferences(context, "user_sno");
		user_uuid = PrefUtil.getPreferences(context, "user_uuid");

		TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
		txtTitle.setText(p);
		
		ImageView imgMain = (ImageView) rootView.findViewById(R.id.imgMain);
		// Only these four category strings pick a header image; any other value leaves the
		// layout's default image.
		if(p.equals("애인/이성")) {
			imgMain.setImageResource(R.mipmap.detail1);
		} else if(p.equals("영화/공연")) {
			imgMain.setImageResource(R.mipmap.detail2);
		} else if(p.equals("여행/레저")) {
			imgMain.setImageResource(R.mipmap.detail3);
		} else if(p.equals("이색알바/기타")) {
			imgMain.setImageResource(R.mipmap.detail4);
		}
				
		ImageView imgWrite = (ImageView) rootView.findViewById(R.id.imgWrite);
		imgWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	// Opens the write screen with no extras; onResume reloads the lists when the user
            	// comes back.
            	Intent intent = new Intent(context, AuctionWrite.class);
            	startActivity(intent);
            }
        });		

		layCh1 = (LinearLayout) rootView.findViewById(R.id.layCh1);
		layComment = (LinearLayout) rootView.findViewById(R.id.layComment);
		
		txtTop = (TextView) rootView.findViewById(R.id.txtTop);
		
		return rootView;
	}

	/**
	 * Clears both containers first so the rows added by HttpInfo replace the old ones instead of
	 * piling up; a new task is created on each call because an AsyncTask instance can run only
	 * once.
	 */
	private void refresh() {

		layCh1.removeAllViews();
		layComment.removeAllViews();
		
		HttpInfo httpInfo = new HttpInfo();
		httpInfo.execute();	
	}
	
	private void blankImage() {
		//회원사진		
		Picasso.with(context)
				.load("http://m.auction-chat.example/nchat/profile_no.png")
				.resize(200, 200)
				.centerCrop()
				.transform(new BitmapBorderTrans(0, 16, Color.parseColor("#46C97E")))
				.into(user_photo);			
	}	

	/**
	 * Builds and shows a custom dialog prefilled with an existing memo; memoIdx identifies the
	 * memo on the server and is captured for the save handler.
	 */
	private void callMemoBox(String memoIdx, String memo) {

        LinearLayout mSupportInfoView = (LinearLayout) View.inflate(context, R.layout.custom_dialog_memo, null);
		final EditText edtMessage = (EditText) mSupportInfoView.findViewById(R.id.edtMessage);
        Button bt_b_positive = (Button) mSupportInfoView.findViewById(R.id.bt_left);
        Button bt_b_negative = (Button) mSupportInfoView.findViewById(R.id.bt_right);
        final String e_memoIdx = memoIdx;
        
        edtMessage.setText(memo);
        
        // The left button only closes the dialog, without saving anything.
        bt_b_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSupportInfoDialog != null) {
                    mSupportInfoDialog.dismiss();
                }
            }
        });

        bt_b_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	            	         
                // The text is trimmed before the checks, so "  hi " has length 2 and an entry of
                // only spaces counts as empty.
                String comments = edtMessage.getText().toString().trim();
                
                if (comments.length() == 0) {
                	new AlertDialog.Builder(getActivity())
                    	.setMessage("입력된 메세지가 없습니다.")
        				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        					    edtMessage.requestFocus();
        					}
        				}).show();
                } else {
                	// The limit is 200 characters after trimming; a 205-character entry brings up
                	// an alert that reports 205 and leaves the dialog open for editing.
                	if(comments.length()>200) {
                    	new AlertDialog.Builder(context)
						.setTitle("안내")
    					.setMessage("작성 가능한 내용길이는 200자 까지 입니다.\n(현재 " + Integer.toString(comments.length()) + "자 입력)")
    					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    					    edtMessage.requestFocus();
    					}
    				    }).show();
                	} else {                	
	                	// The edit task starts only when the device is online; the dialog stays
	                	// open until the task reports success.
	                	if (JBfunction.jbIsOnline(getActivity())) {
		    		    	HttpMemoEdit m1 = new HttpMemoEdit();
		    		    	m1.execute(e_memoIdx, comments);
						} else {
							new AlertDialog.Builder(getActivity())
							.setMessage(R.string.internet)
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									}
							}).show();
							return;
						}
                    }
                }                
            }
        });

        // A new Dialog is created on every call and replaces the stored one, so the edit task
        // dismisses only the latest; ColorDrawable(0) makes the window background transparent so
        // the custom layout shows its own shape.
        mSupportInfoDialog = new Dialog(context);
        mSupportInfoDialog.setCancelable(true);
        mSupportInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSupportInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mSupportInfoDialog.setContentView(mSupportInfoView);
        mSupportInfoDialog.show();
    }

	// SECTION - AsyncTask

	// memo edit
	private class HttpMemoEdit extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Always replaces whatever is in the shared progress dialog slot.
			progressDialog = JBProgressDialog.show(context, true);
		}

		@Override
		protected String doInBackground(String... contents) {
            String strUrl = "http://m.auction-chat.example/nchat/auction_memo_edit.php";
            
		    HashMap<String, String> hashMap = new HashMap<String, String>();
	    	hashMap.put("user_sno", user_sno);
	    	hashMap.put("user_uuid", user_uuid);
	    	
	    	// contents must hold the memo index first and the trimmed text second, matching the
	    	// execute call in callMemoBox.
	    	hashMap.put("memo_idx", contents[0]);
	    	hashMap.put("bid_comment", contents[1]);
	    	hashMap.put("user_device", "A");
	    	
	    	// Runs on the background thread and stores the result in the shared json field that
	    	// onPostExecute reads.
	    	json = JBConn.httpRequest(strUrl, hashMap);
		    
	    	if (json != null) {
	    		try {
	    			// If "message" is missing, the JSONException skips the read of success, so
	    			// success keeps its earlier value.
	    			message = json.getString("message");
					success = json.getInt("success");
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    		}	    		
	    	}
	    	
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The fragment may have been detached while the request ran, and getActivity and
			// getString would then fail, so the result is dropped.
			if (!isAdded()) return;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
				
	    	if (json == null) {
	    		JBfunction.Toast(getActivity(), getString(R.string.internet_nogood));
	    	} else if (success == 1) {
	    		if (mSupportInfoDialog != null)
	                mSupportInfoDialog.dismiss();
	        	
	    		JBfunction.Toast(getActivity(), "수정 되었습니다.");
		    	refresh();
	    	} else {
	    		new AlertDialog.Builder(context)
				.setTitle("안내")
				.setMessage(message)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	    	}
		}
	}

	// comment delete
	private class HttpDelete extends AsyncTask<String, String, String> {

		/**
		 * Starts at 0, so a null reply or a reply without "success" is treated as a failure and
		 * shows the error alert.
		 */
		private int deleteSuccess;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Reuses an existing progress dialog instead of stacking a second one.
			if (progressDialog == null) {
				progressDialog = JBProgressDialog.show(context, true);				
			}
		}

		@Override
		protected String doInBackground(String... contents) {
            String strUrl="http://m.auction-chat.example/nchat/auction_memo_delete.php";

		    HashMap<String, String> hashMap = new HashMap<String, String>();
	    	hashMap.put("user_sno", user_sno);
	    	hashMap.put("user_uuid", user_uuid);
	    	// Besides the memo index, the request carries the category and the idx left by the
	    	// last list load.
	    	hashMap.put("p", p);
	    	hashMap.put("idx", idx);
	    	hashMap.put("memo_idx", contents[0]);
	    	hashMap.put("user_device", "A");
	    	
	    	// Kept in a local variable instead of the shared json field, so a delete does not
	    	// overwrite the info task's reply.
	    	JSONObject deleteJson = JBConn.httpRequest(strUrl, hashMap);

	    	if (deleteJson != null) {
		    	try {
					deleteSuccess = deleteJson.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isAdded()) return;

			if (progressDialog != null) {
				progressDialog.dismiss();
				// Clearing the slot lets the next delete create a fresh progress dialog.
				progressDialog = null;
			}
				
	    	if (deleteSuccess == 1) {
	    		JBfunction.Toast(getActivity(), "삭제 되었습니다.");	    		
		    	refresh();
	    	} else {
	    		new AlertDialog.Builder(context)
				.setMessage("오류")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	    	}
		}
	}

	// INFO
	private class HttpInfo extends AsyncTask<String, String, String> {

		/**
		 * Top-level reply values copied in the background for use on the UI thread; remain_time is
		 * shown on every bid row, and next_start_view decides how each row's bid area looks.
		 */
		private String remain_time, next_start_view,booking_title;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses getActivity, so the fragment must be attached when refresh starts this task.
			progressDialog = JBProgressDialog.show(getActivity(), true);
		}

		@Override
		protected String doInBackground(String... contents) {
            String strUrl = "http://m.auction-chat.example/nchat/auction_detail.php";

		    HashMap<String, String> hashMap = new HashMap<String, String>();
	    	// Reads the ids from preferences on every load instead of from the cached fields.
	    	hashMap.put("user_sno", PrefUtil.getPreferences(context, "user_sno"));
			hashMap.put("user_uuid", PrefUtil.getPreferences(context, "user_uuid"));
	    	hashMap.put("p", p);
			hashMap.put("user_device", "A");
			
	    	json = JBConn.httpRequest(strUrl, hashMap);
		    
	    	if (json != null) {
	    		try {
	    			// Keys are read in this order, and the first missing one throws, leaving the
	    			// later fields unset; for example, booking_title stays null if next_start_view
	    			// is absent.
	    			success = json.getInt("success");
	    			message = json.getString("message");
	    			remain_time = json.getString("remain_time");
	    			next_start_view = json.getString("next_start_view");
					booking_title = json.getString("booking_title");
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    		}
	    	}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isAdded()) return;

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
				
	    	// A null reply shows a network toast and leaves both containers empty, because refresh
	    	// cleared them before the task started.
	    	if (json == null) {
	    		JBfunction.Toast(getActivity(), getString(R.string.internet_nogood));
	    	} else if (success == 1) {
				txtTop.setText(booking_title);

		    	JSONArray jArray;
				try {
					// A missing bid_list skips only the bid section; the memo section below has
					// its own try block.
					jArray = json.getJSONArray("bid_list");

					if (jArray.length() > 0) {
						for (int i = 0; i < jArray.length(); i++) {
							// Each row has its own try block: a row missing any key it reads is
							// dropped, and the loop continues with the next row.
							try {
								JSONObject oj = (JSONObject) jArray.get(i);

                                LinearLayout mLayout = (LinearLayout) getLayoutInflater(null).inflate(
										R.layout.layout_detail, null, false);

								oj.getString("ing");
                                final String bidIdx = oj.getString("idx");
								idx = bidIdx; // HttpDelete's idx: an item of this list
								final String purpose = oj.getString("booking_purpose");
								String imgUrl = oj.getString("img_url");

								ImageView user_photo = (ImageView) mLayout.findViewById(R.id.userPhoto);
								TextView txtName = (TextView) mLayout.findViewById(R.id.txtName);
								TextView txtAge = (TextView) mLayout.findViewById(R.id.txtAge);
								TextView txtPriceName = (TextView) mLayout.findViewById(R.id.txtPriceName);
								TextView txtPrice = (TextView) mLayout.findViewById(R.id.txtPrice);

								TextView txtPriceNameB = (TextView) mLayout.findViewById(R.id.txtPriceNameB);
								TextView txtPriceB = (TextView) mLayout.findViewById(R.id.txtPriceB);

								TextView txtBidCount = (TextView) mLayout.findViewById(R.id.txtBidCount);
								TextView txtArea = (TextView) mLayout.findViewById(R.id.txtArea);
								TextView txtDetail = (TextView) mLayout.findViewById(R.id.txtDetail);
								TextView txtRemainTime = (TextView) mLayout.findViewById(R.id.txtRemainTime);

								txtName.setText(oj.getString("mb_nick"));
								txtAge.setText(oj.getString("mb_birth"));
								txtPriceName.setText(oj.getString("price_name"));
								txtPrice.setText(oj.getString("price"));
								txtBidCount.setText(oj.getString("book_cnt_total"));
								txtArea.setText(oj.getString("booking_area1"));

								txtPriceNameB.setText(oj.getString("price_name"));
								txtPriceB.setText(oj.getString("price"));
								txtDetail.setText(oj.getString("booking_title"));
								txtRemainTime.setText(remain_time);

								ImageView imgBidSmall = (ImageView) mLayout.findViewById(R.id.imgBidSmall);
								ImageView imgBid = (ImageView) mLayout.findViewById(R.id.imgBid);

								TextView txtGetName = (TextView) mLayout.findViewById(R.id.txtGetName);

								// An empty next_start_view shows the small bid icon and a tappable
								// bid image that opens AuctionView for this row; any other value
								// shows the winner's name rendered from HTML and leaves those
								// images as the layout sets them.
								if (next_start_view.equals("")) {
									imgBidSmall.setVisibility(View.VISIBLE);

									txtPriceNameB.setText(oj.getString("price_name"));
									txtPriceB.setText(oj.getString("price"));

									imgBid.setVisibility(View.VISIBLE);
									imgBid.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(context, AuctionView.class);
											// bidIdx and purpose are final per-iteration copies,
											// so each row's listener opens its own item, not the
											// last one parsed.
											intent.putExtra("idx", bidIdx);
											intent.putExtra("p", purpose);
											startActivity(intent);
										}
									});
								} else {
									txtPriceNameB.setText(oj.getString("price_name"));
									txtPriceB.setText(oj.getString("price"));

									txtGetName.setVisibility(View.VISIBLE);
									txtGetName.setText(Html.fromHtml(oj.getString("booking_successful_name")));
								}


								// Rows with an empty img_url keep the layout's default photo; the
								// rest load the image resized to 210 by 160, center-cropped and
								// passed through the border transform.
								if (!imgUrl.equals("")) Picasso.with(context)
										.load(imgUrl)
										.resize(210, 160)
										.centerCrop()
										.transform(new BitmapBorderTrans(4, 0, Color.parseColor("#FFC047")))
										.into(user_photo);

								user_photo.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context, AuctionView.class);
										intent.putExtra("idx", bidIdx);
										intent.putExtra("p", purpose);
										startActivity(intent);
									}
								});

								layCh1.addView(mLayout); // add
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						// no bids yet
						LinearLayout mLayout = (LinearLayout) getLayoutInflater(null).inflate(
								R.layout.layout_empty, null, false);

						// An empty bid list gets a single placeholder row whose write button opens
						// AuctionWrite, the same as the header button.
						ImageView imgWrite = (ImageView) mLayout.findViewById(R.id.imgWrite);
			    		imgWrite.setOnClickListener(new View.OnClickListener() {
			                @Override
			                public void onClick(View v) {
			                	Intent intent = new Intent(context, AuctionWrite.class);
			                	startActivity(intent);
			                }
			            });
			    		layCh1.addView(mLayout); // add view										
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Memo
				try {
					// jArray is reused for the memo list; a missing memo_list adds nothing, and an
					// empty one adds no placeholder, unlike the bid list.
					jArray = json.getJSONArray("memo_list");
					if (jArray.length() > 0) {
						for (int i = 0; i < jArray.length(); i++) {
							try {
								JSONObject oj = (JSONObject) jArray.get(i);

                                LinearLayout mLayout = (LinearLayout) getLayoutInflater(null).inflate(
										R.layout.layout_memo, null, false);

				            	// Captured as finals so this row's edit and delete listeners act
				            	// on this memo.
				            	final String memo_idx = oj.getString("memo_idx");
				            	final String memo_message = oj.getString("message");
				            	
								TextView txtName = (TextView) mLayout.findViewById(R.id.txtName);
								TextView txtAge = (TextView) mLayout.findViewById(R.id.txtAge);
								TextView txtDate = (TextView) mLayout.findViewById(R.id.txtDate);
								TextView txtMemo = (TextView) mLayout.findViewById(R.id.txtMemo);
								TextView txtBid = (TextView) mLayout.findViewById(R.id.txtBid);
								TextView txtIP = (TextView) mLayout.findViewById(R.id.txtIP);
								
								ImageView imgEdit = (ImageView) mLayout.findViewById(R.id.imgEdit);
				        		ImageView imgDel = (ImageView) mLayout.findViewById(R.id.imgDel);

								ImageView user_photo2 = (ImageView) mLayout.findViewById(R.id.userPhoto3);

								txtName.setText(oj.getString("mb_nick"));
								txtAge.setText(oj.getString("mb_birth"));
								txtDate.setText(oj.getString("insdt"));
								txtMemo.setText(oj.getString("message"));
								
								// 성별에 따른 색
								if (oj.getString("mb_sex").equals("2")) {
									// The nickname is HTML-escaped before being wrapped in the
									// font tag, so markup in a name shows as plain text; mb_sex
									// "2" picks the woman color and any other value the man color.
									txtName.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.color_woman) + "'>" + TextUtils.htmlEncode(oj.getString("mb_nick")) + "</font> "));
								}
								else {
									txtName.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.color_man) + "'>" + TextUtils.htmlEncode(oj.getString("mb_nick")) + "</font> "));
								}
								
								//회원사진
								String imgUrl2 = oj.getString("img_url");

								// The memo photo goes through RoundedTransform with no resize.
								Picasso.with(getActivity())
										.load(imgUrl2)
										.transform(new RoundedTransform())
										.into(user_photo2);
				            	
				            	// The four optional views start hidden in every freshly inflated
				            	// row, and the branches below turn on only what the row type
				            	// needs.
				            	imgEdit.setVisibility(View.GONE);
				            	imgDel.setVisibility(View.GONE);

								txtBid.setVisibility(View.GONE);
								txtIP.setVisibility(View.GONE);
								
				            	if (oj.getString("memo_type").equals("T")) { // 한줄 평 구분
				            		// Edit and delete appear only when the memo's mb_id equals the
				            		// stored user_sno, so users can change only their own one-line
				            		// memos.
				            		if (PrefUtil.getPreferences(context, "user_sno").equals(oj.getString("mb_id"))) {
				            			imgEdit.setVisibility(View.VISIBLE);
                						imgDel.setVisibility(View.VISIBLE);	
                						
                						imgEdit.setOnClickListener(new View.OnClickListener() {
							                @Override
							                public void onClick(View v) {                  	
							                	callMemoBox(memo_idx, memo_message); // dialog
							                }
							            });
                						
                						imgDel.setOnClickListener(new View.OnClickListener() {
                							public void onClick(View v) {                
                								AlertDialog.Builder ad = new AlertDialog.Builder(context);
                							     
                							    ad.setTitle("삭제 확인");       // 제목 설정
                							    ad.setMessage("댓글을 삭제 하시겠습니까?");   // 내용 설정
                							     
                							    // 확인 버튼 설정
                							    ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                							         
                							        @Override
                							        public void onClick(DialogInterface dialog, int which) {
                							        	// The delete runs only after confirmation and only
                							        	// when online; it passes just the memo index, and
                							        	// the other request values come from fragment
                							        	// fields.
                							        	if (JBfunction.jbIsOnline(getActivity())) {
                						    		    	HttpDelete m1 = new HttpDelete();
                						    		    	m1.execute(memo_idx);
                						    		    } else {
                										new AlertDialog.Builder(getActivity())
                										.setMessage(R.string.internet)
                										.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                											public void onClick(DialogInterface dialog, int which) {
                												}
                										}).show();
                										return;
                									}
                							        }
                							    });
                							     
                							    // 취소 버튼 설정
                							    ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                							         
                							        @Override
                							        public void onClick(DialogInterface dialog, int which) {
                							         
                							        }
                							    });
                							     
                							    // 창 띄우기
                							    ad.show();	
                							}
                						});
                						
				            		}
				            	} else {
				            		// Memos of any other type are bid entries: they show the money
				            		// amount and the IP label instead of the edit controls.
				            		txtBid.setText(oj.getString("money"));
				            		txtBid.setVisibility(View.VISIBLE);
				            		txtIP.setVisibility(View.VISIBLE);
				            	}
				            	
				            	layComment.addView(mLayout); // add view														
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
