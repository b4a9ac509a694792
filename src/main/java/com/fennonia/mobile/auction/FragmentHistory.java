/*
 * Shows a weekly ranking screen: a spinner of weeks above four containers, each filled with one
 * card built from a server response. onCreateView wires up the spinner. refresh then empties the
 * containers and starts HttpInfo, which posts the stored user values, the selected week and a
 * device code, and keeps the parsed JSON and its status in fragment fields. Back on the UI thread,
 * HttpInfo rebuilds the spinner's week list and fills each container with either a card or an
 * empty placeholder. Picking another week stores its value and calls refresh again; the first
 * selection event is skipped because the data is already loaded.
 */
package com.fennonia.mobile.auction;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fennonia.mobile.PrefUtil;
import com.fennonia.mobile.R;
import com.fennonia.mobile.addon.BitmapBorderTrans;
import com.fennonia.mobile.addon.JBConn;
import com.fennonia.mobile.addon.JBProgressDialog;
import com.fennonia.mobile.addon.JBfunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHistory extends Fragment implements AdapterView.OnItemSelectedListener {
	public FragmentActivity activity; 
	public Context context;
	
	private String linkUrl;
	private String user_sno;
	private String user_uuid;
	
	/**
	 * Status and message from the last response. doInBackground writes them and onPostExecute
	 * reads them; success must equal 1 before any content is drawn.
	 */
	private int success;
	private String message;
	
	private String title;
	private String backColor;
	
	private Boolean viewOk;
	private LinearLayout layNotice, layCh1, layCh2, layCh3, layCh4;
	private TextView txtNotice;
	private Dialog mSupportInfoDialog;

	// 진행바
	private JBProgressDialog progressDialog;
	
	private Spinner hunting_purpose;
	/**
	 * The adapter holds the week_name labels that the spinner shows, while weekList holds the
	 * matching week_cnt values sent to the server.
	 */
	private YourObjectSpinnerAdapter adapter;
	
	private ArrayList<String> weekList;
	/**
	 * Week value sent as week_cnt. onCreateView sets it to an empty string, so the first request
	 * carries no chosen week.
	 */
	private String weekCnt;
	/**
	 * True until the first onItemSelected call, which comes once the first response gives the
	 * spinner its items.
	 */
	private Boolean isFirst;
	
	/**
	 * Parsed body of the most recent request, shared between the background step and the UI step;
	 * null means the request produced no JSON.
	 */
	private JSONObject json = null;
	
	/**
	 * Spinner adapter over plain label strings; each item's id is simply its position.
	 */
	private class YourObjectSpinnerAdapter extends BaseAdapter 
    {
        private List<String> mItems = new ArrayList<String>();

        public void clear()   {
            mItems.clear();
        }
 
        public void addItem(String item)   {
            mItems.add(item);
        }

        /**
         * Same effect as addItem; the response loop calls this one.
         */
        public void addItems(String item){
        	mItems.add(item);
        }
        
        @Override
        public int getCount() {
            return mItems.size();
        }
 
        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }
 
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Recycled views are tagged by kind, so a view inflated for the closed spinner is
            // never reused in the drop-down list, or the other way round; a mismatched tag makes
            // it inflate a fresh layout.
            if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
                convertView = getLayoutInflater(null).inflate(R.layout.custom_spinner_down, parent, false);
                convertView.setTag("DROPDOWN");
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(getTitle(position));
             
            return convertView;
        }
 
        @Override
         public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
            	convertView = getLayoutInflater(null).inflate(R.layout.custom_spinner, parent, false);
                convertView.setTag("NON_DROPDOWN");
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(getTitle(position));
            return convertView;
         }
         
        /**
         * Returns an empty string for a position outside the list (for example position 3 when
         * only 3 items exist) instead of throwing.
         */
        private String getTitle(int position){
            return position >= 0 && position < mItems.size() ? mItems.get(position).toString() : "";
        }
    }
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		parent.getItemAtPosition(position).toString();
		// position indexes weekList directly, which relies on weekList and the adapter having the
		// same length and order.
		weekCnt = weekList.get(position); 
		
		// 최초 선택 시에는 이미 불러온 상태이므로 다시 불러오지 않음
		if(isFirst == false) {
			refresh();
		} else {
			isFirst = false;
		}
	}

	/**
	 * Nothing happens when the selection is cleared; weekCnt keeps its last value.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	
	// 프래그먼트 활성 상태, 프래그먼트 활동
	@Override
	public void onResume () {
		super.onResume();
	}
	
	// 프래그먼트 비활성 상태, 프래그먼트 미활동
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/*-------------------------------------------------------------
	 * 프래그먼트 생성 및 인스턴스 생성
	 -------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_history, container, false);
		activity = getActivity();
		context = getActivity();
		
		weekCnt = "";
		
		// 사용자 정보 추출
		user_sno = PrefUtil.getPreferences(context, "user_sno");
		user_uuid = PrefUtil.getPreferences(context, "user_uuid");
		
		/* ------------------------
		 * 1. 초기데이터 불러오기
		 ------------------------ */
		// 정의
		layCh1 = (LinearLayout) view.findViewById(R.id.layCh1);		
		layCh2 = (LinearLayout) view.findViewById(R.id.layCh2);	
		layCh3 = (LinearLayout) view.findViewById(R.id.layCh3);	
		layCh4 = (LinearLayout) view.findViewById(R.id.layCh4);	
		
		// 스피너 / 루틴 정의
		weekList = new ArrayList<String>();
		
		adapter = new YourObjectSpinnerAdapter();
		hunting_purpose = (Spinner) view.findViewById(R.id.hunting_purpose);
		hunting_purpose.setAdapter(adapter);
		hunting_purpose.setOnItemSelectedListener(this);	
		// Set before the first refresh so that the selection event fired when the response fills
		// the spinner is swallowed, instead of starting a second identical request.
		isFirst = true;
		
		// 초기 일지 불러오기
		refresh();
		
		return view;
	}

	/**
	 * Clears the four containers first because onPostExecute only appends; without this, cards
	 * from the previous week would stay stacked above the new ones. Each call creates a new task,
	 * since an AsyncTask instance can run only once.
	 */
	private void refresh() {
		layCh1.removeAllViews();
		layCh2.removeAllViews();
		layCh3.removeAllViews();
		layCh4.removeAllViews();
		new HttpInfo().execute();
	}

	/*--------------------------------------------------------
    Json class
    --------------------------------------------------------*/
	private class HttpInfo extends AsyncTask<String, String, String> {
		private String booking_title, next_start_view;
		
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request and dismissed in onPostExecute.
			progressDialog = JBProgressDialog.show(getActivity(), true);
		}

		protected String doInBackground(String... args) {
			HashMap<String, String> params = new HashMap<String, String>();

			// The user values are read again from preferences here, not taken from the fields
			// filled in onCreateView.
			params.put("user_sno", PrefUtil.getPreferences(context, "user_sno"));
			params.put("user_uuid", PrefUtil.getPreferences(context, "user_uuid"));
			params.put("week_cnt", weekCnt);
			params.put("user_device", "A");
			
			String linkUrl = "https://m.auction-host.example/nchat/auction_best.php";

			// url 전송하기
			json = JBConn.httpRequest(linkUrl, params);
			// Keys are read in order, and a missing key stops the rest. If success is absent, it
			// keeps its value from the previous request (0 before any request), while json stays
			// non-null.
			if (json != null) {
				try {
					success = json.getInt("success");
					message = json.getString("message");
					
					booking_title = json.getString("booking_title");
					next_start_view = json.getString("next_start_view");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The return value is unused; onPostExecute reads the shared fields instead.
			return null;
		}

		protected void onPostExecute(String args) {
			// Skips all UI work when the fragment is no longer attached, because getString and
			// getLayoutInflater need an attached fragment.
			if (!isAdded()) return;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// A null json shows a connection warning. A response whose success is not 1 shows
			// nothing and leaves the containers empty, as refresh left them.
			if (json == null) {
				JBfunction.Toast(getActivity(), getString(R.string.internet_nogood));
			} else {
				if (success == 1) {
					try {
						// getJSONArray throws if week_list is missing. The old spinner items then
						// stay, since the clearing below is skipped, and the four cards are still
						// built.
						JSONArray jsonarr = json.getJSONArray("week_list");
						// every response carries the whole list: start over, or the spinner fills with duplicates
						weekList.clear();
						adapter.clear();
						// An empty week_list leaves the spinner with no items.
						if (jsonarr.length() > 0) {
				        	for (int i = 0; i < jsonarr.length(); i++) {
				        		try {
				                    JSONObject jsonObj = (JSONObject) jsonarr.get(i);

				                    String week_cnt = jsonObj.getString("week_cnt");
				                    String week_name = jsonObj.getString("week_name");
				                    
				                    // Both values are read before either is added, so an entry
				                    // missing a key is skipped whole and the two lists stay
				                    // aligned; position n in the spinner then maps to
				                    // weekList.get(n).
				                    weekList.add(week_cnt);
				                    adapter.addItems(week_name);
				                    adapter.notifyDataSetChanged();
				        		} catch (JSONException e) {
				                    e.printStackTrace();
				                }
				        	}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						// getJSONObject throws when ch1 is missing or is not an object, and any
						// missing field below also throws. In either case the partly built card is
						// dropped and the empty layout is added instead.
						JSONObject singleObj = json.getJSONObject("ch1");

						// With a null root, the card gets no layout params from its XML root;
						// addView later gives it the container's defaults.
						LinearLayout cardLayout = (LinearLayout) getLayoutInflater(null).inflate(R.layout.layout_best, null, false);
						
						String imgUrl = singleObj.getString("img_url");
						ImageView userPhoto = (ImageView) cardLayout.findViewById(R.id.userPhoto);
						
						TextView txtName = (TextView) cardLayout.findViewById(R.id.txtName);
						TextView txtAge = (TextView) cardLayout.findViewById(R.id.txtAge);
						TextView txtPrice = (TextView) cardLayout.findViewById(R.id.txtPrice);
						TextView txtArea = (TextView) cardLayout.findViewById(R.id.txtArea);
		                
		                txtName.setText(singleObj.getString("mb_nick"));
		                txtAge.setText(singleObj.getString("mb_birth"));
		                txtPrice.setText(singleObj.getString("buyer"));
		                txtArea.setText(singleObj.getString("booking_area1"));
		                
				        // The image is scaled and cropped to 210x160 and given a border of 4 in
				        // the colour #FFC047; an empty address (no photo) loads none. This block
				        // and the three after it differ only in the key they read and the
				        // container they fill.
				        if (!imgUrl.equals("")) Picasso.with(context)
				        .load(imgUrl)
				        .resize(210, 160)
				        .centerCrop()
				        .transform(new BitmapBorderTrans(4, 0, Color.parseColor("#FFC047")))
				        .into(userPhoto);
	                    
					    // Added only after every field has been read and the image request has
					    // been set up.
					    layCh1.addView(cardLayout);				        
					} catch (JSONException e) {
						e.printStackTrace();
		                
		                // 데이터 없음시
						LinearLayout emptyLayout = (LinearLayout) getLayoutInflater(null).inflate(R.layout.layout_best_empty, null, false);
						// For a single request, each container gets either the card or this
						// placeholder.
						layCh1.addView(emptyLayout); 
					}
					try {
						// Each block has its own try, so a missing ch1 does not stop ch2 to ch4
						// from being drawn.
						JSONObject singleObj = json.getJSONObject("ch2");

						LinearLayout cardLayout = (LinearLayout) getLayoutInflater(null).inflate(R.layout.layout_best, null, false);
						
						String imgUrl = singleObj.getString("img_url");
						ImageView userPhoto = (ImageView) cardLayout.findViewById(R.id.userPhoto);
						
						TextView txtName = (TextView) cardLayout.findViewById(R.id.txtName);
						TextView txtAge = (TextView) cardLayout.findViewById(R.id.txtAge);
						TextView txtPrice = (TextView) cardLayout.findViewById(R.id.txtPrice);
						TextView txtArea = (TextView) cardLayout.findViewById(R.id.txtArea);
		                
		                txtName.setText(singleObj.getString("mb_nick"));
		                txtAge.setText(singleObj.getString("mb_birth"));
		                txtPrice.setText(singleObj.getString("buyer"));
		                txtArea.setText(singleObj.getString("booking_area1"));
		                
				        if (!imgUrl.equals("")) Picasso.with(context)
				        .load(imgUrl)
				        .resize(210, 160)
				        .centerCrop()
				        .transform(new BitmapBorderTrans(4, 0, Color.parseColor("#FFC047")))
				        .into(userPhoto);
	                    
					    layCh2.addView(cardLayout);				        
					} catch (JSONException e) {
						e.printStackTrace();
		                
		                // 데이터 없음시
						LinearLayout emptyLayout = (LinearLayout) getLayoutInflater(null).inflate(R.layout.layout_best_empty, null, false);
						layCh2.addView(emptyLayout); 
					}
					try {
						JSONObject singleObj = json.getJSONObject("ch3");

						LinearLayout cardLayout = (LinearLayout) getLayoutInflater(null).inflate(R.layout.layout_best, null, false);
						
						String imgUrl = singleObj.getString("img_url");
						ImageView userPhoto = (ImageView) cardLayout.findViewById(R.id.userPhoto);
						
						TextView txtName = (TextView) cardLayout.findViewById(R.id.txtName);
						TextView txtAge = (TextView) cardLayout.findViewById(R.id.txtAge);
						TextView txtPrice = (TextView) cardLayout.findViewById(R.id.txtPrice);
						TextView txtArea = (TextView) cardLayout.findViewById(R.id.txtArea);
		                
		                txtName.setText(singleObj.getString("mb_nick"));
		                txtAge.setText(singleObj.getString("mb_birth"));
		                txtPrice.setText(singleObj.getString("buyer"));
		                txtArea.setText(singleObj.getString("booking_area1"));
		                
				        if (!imgUrl.equals("")) Picasso.with(context)
				        .load(imgUrl)
				        .resize(210, 160)
				        .centerCrop()
				        .transform(new BitmapBorderTrans(4, 0, Color.parseColor("#FFC047")))
				        .into(userPhoto);
	                    
					    layCh3.addView(cardLayout);				        
					} catch (JSONException e) {
						e.printStackTrace();
		                
		                // 데이터 없음시
						LinearLayout emptyLayout = (LinearLayout) getLayoutInflater(null).inflate(R.layout.layout_best_empty, null, false);
						layCh3.addView(emptyLayout); 
					}
					try {
						JSONObject singleObj = json.getJSONObject("ch4");

						LinearLayout cardLayout = (LinearLayout) getLayoutInflater(null).inflate(R.layout.layout_best, null, false);
						
						String imgUrl = singleObj.getString("img_url");
						ImageView userPhoto = (ImageView) cardLayout.findViewById(R.id.userPhoto);
						
						TextView txtName = (TextView) cardLayout.findViewById(R.id.txtName);
						TextView txtAge = (TextView) cardLayout.findViewById(R.id.txtAge);
						TextView txtPrice = (TextView) cardLayout.findViewById(R.id.txtPrice);
						TextView txtArea = (TextView) cardLayout.findViewById(R.id.txtArea);
		                
		                txtName.setText(singleObj.getString("mb_nick"));
		                txtAge.setText(singleObj.getString("mb_birth"));
		                txtPrice.setText(singleObj.getString("buyer"));
		                txtArea.setText(singleObj.getString("booking_area1"));
		                
				        if (!imgUrl.equals("")) Picasso.with(context)
				        .load(imgUrl)
				        .resize(210, 160)
				        .centerCrop()
				        .transform(new BitmapBorderTrans(4, 0, Color.parseColor("#FFC047")))
				        .into(userPhoto);
	                    
					    layCh4.addView(cardLayout);				        
					} catch (JSONException e) {
						e.printStackTrace();
		                
		                // 데이터 없음시
						LinearLayout emptyLayout = (LinearLayout) getLayoutInflater(null).inflate(R.layout.layout_best_empty, null, false);
						layCh4.addView(emptyLayout); 
					}
				}				
			}

		}
	}
}
