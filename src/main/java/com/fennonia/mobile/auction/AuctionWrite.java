/*
 * Registers an auction item through a form screen that first asks the server whether the user may
 * post, and the form is usable only after that check. onCreate binds the views and sets the
 * listeners, then runs the write check when online. On success the first area list is loaded into
 * spnArea1, and each choice there loads the matching second list into spnArea2. Tapping a photo
 * slot records photoIndex and opens a gallery picker, and onActivityResult puts the chosen bitmap
 * into that slot. save validates the form and starts HttpWrite, which reads the fields on the UI
 * thread, builds one multipart body off it and shows the server's reply. Both tasks share the
 * single progressDialog field.
 */
package com.fennonia.mobile.auction;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennonia.mobile.PrefUtil;
import com.fennonia.mobile.R;
import com.fennonia.mobile.addon.ImagePicker;
import com.fennonia.mobile.addon.JBConn;
import com.fennonia.mobile.addon.JBProgressDialog;
import com.fennonia.mobile.addon.JBconst;
import com.fennonia.mobile.addon.JBfunction;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers an auction item: once the server's write check allows it, a form of the fields
 * AuctionView shows (category, title, introduction, areas, place, time, cost, start amount, bid
 * unit) and up to five photos, sent as one multipart post.
 */
public class AuctionWrite extends AppCompatActivity {

	/**
	 * Request code that onActivityResult uses to recognise the gallery picker's result; any other
	 * code goes to the superclass.
	 */
	private static final int PICK_IMAGE_ID = 2589;

	private String user_sno, user_uuid;
	private Spinner spnPurpose, spnArea1, spnArea2;
	private EditText edtSubject, edtDetail, edtArea3, edtTime, edtMoney, edtAmountStart, edtAmountUnit;
	private final ImageView[] imgPhotos = new ImageView[5];
	private final Bitmap[] photos = new Bitmap[5];
	/**
	 * Slot chosen by the last tapped photo view. It is set before the picker starts and read when
	 * the result arrives, because the picker result does not say which slot was tapped.
	 */
	private int photoIndex;

	private JBProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auction_write);

		((TextView) findViewById(R.id.txt_page_title)).setText(R.string.write_title);
		((RelativeLayout) findViewById(R.id.lay_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		user_sno = PrefUtil.getPreferences(this, "user_sno");
		user_uuid = PrefUtil.getPreferences(this, "user_uuid");

		spnPurpose = (Spinner) findViewById(R.id.spnPurpose);
		spnArea1 = (Spinner) findViewById(R.id.spnArea1);
		spnArea2 = (Spinner) findViewById(R.id.spnArea2);
		edtSubject = (EditText) findViewById(R.id.edtSubject);
		edtDetail = (EditText) findViewById(R.id.edtDetail);
		edtArea3 = (EditText) findViewById(R.id.edtArea3);
		edtTime = (EditText) findViewById(R.id.edtTime);
		edtMoney = (EditText) findViewById(R.id.edtMoney);
		edtAmountStart = (EditText) findViewById(R.id.edtAmountStart);
		edtAmountUnit = (EditText) findViewById(R.id.edtAmountUnit);

		// 분류: the category the auction screen shows, if it is one
		spnPurpose.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.auction_purposes)));
		JBfunction.selectValue(spnPurpose, AuctionMain.purpose);

		// 지역: the second list follows the first
		spnArea1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>()));
		// Starts empty and is filled only by HttpArea after an item is selected in spnArea1.
		spnArea2.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>()));
		// Every selection in the first list starts a fresh HttpArea request, and that request
		// replaces spnArea2's adapter with the returned second list.
		spnArea1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				new HttpArea(spnArea2).execute((String) parent.getItemAtPosition(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		int[] photoIds = { R.id.imgPhoto1, R.id.imgPhoto2, R.id.imgPhoto3, R.id.imgPhoto4, R.id.imgPhoto5 };
		for (int i = 0; i < photoIds.length; i++) {
			// Copies the loop index into a final local, so each listener captures its own slot
			// number.
			final int index = i;
			imgPhotos[i] = (ImageView) findViewById(photoIds[i]);
			imgPhotos[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photoIndex = index;
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "갤러리앱 선택"), PICK_IMAGE_ID);
				}
			});
		}

		((Button) findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		// Offline, the form is never unlocked, and the message closes the screen once it is
		// confirmed.
		if (JBfunction.jbIsOnline(this)) {
			new HttpWriteCheck().execute();
		} else {
			showMessage(getString(R.string.internet), true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == PICK_IMAGE_ID) {
			Bitmap bitmap = ImagePicker.getImageFromResult(this, resultCode, intent);
			// A null bitmap, such as after a cancelled pick, leaves the slot and its preview as
			// they were. Picking again for a filled slot replaces its photo.
			if (bitmap != null) {
				photos[photoIndex] = bitmap;
				imgPhotos[photoIndex].setImageBitmap(bitmap);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * The dialog cannot be cancelled, so the button is the only way out; when close is true,
	 * pressing it also finishes the activity.
	 */
	private void showMessage(CharSequence message, final boolean close) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (close) {
							finish();
						}
					}
				})
				.show();
	}

	private void save() {
		// True if any of the five slots holds a photo; the slots may be filled in any order.
		boolean hasPhoto = false;
		for (Bitmap photo : photos) {
			hasPhoto |= photo != null;
		}
		// Checks run in order and only the first failure is shown. For example, a title of " a "
		// trims to one character and gets the title message even when no photo is set. Cost, time
		// and place are not checked.
		if (edtSubject.getText().toString().trim().length() < 2) {
			showMessage("제목을 2자 이상 입력해 주세요.", false);
		} else if (edtDetail.getText().toString().trim().length() < 2) {
			showMessage("소개를 2자 이상 입력해 주세요.", false);
		} else if (edtAmountStart.getText().toString().trim().length() == 0) {
			showMessage("시작 금액을 입력해 주세요.", false);
		} else if (!hasPhoto) {
			showMessage("사진을 1장 이상 등록해 주세요.", false);
		} else if (JBfunction.jbIsOnline(this)) {
			new HttpWrite().execute();
		} else {
			showMessage(getString(R.string.internet), false);
		}
	}

	/**
	 * Returns "" when the spinner has no items, e.g. an area list that has not arrived, so the
	 * field is still sent.
	 */
	private static String selected(Spinner spinner) {
		Object item = spinner.getSelectedItem();
		return item == null ? "" : item.toString();
	}

	// 등록 가능 여부
	private class HttpWriteCheck extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			progressDialog = JBProgressDialog.show(AuctionWrite.this, true);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_sno", user_sno);
			params.put("user_uuid", user_uuid);
			params.put("user_device", "A");
			return JBConn.httpRequest(JBconst.URL_AUCTION_WRITE_CHECK, params);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// If the activity is already destroyed, the result is ignored and nothing touches its
			// views or dialogs.
			if (isDestroyed()) return;
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A null result means the request failed: a toast is shown and the screen closes. When
			// success is not 1, the server message is shown as HTML and closes the screen on
			// confirm. Only success loads the first area list, requested with area1 "".
			if (json == null) {
				JBfunction.Toast(AuctionWrite.this, getString(R.string.internet_nogood));
				finish();
			} else if (json.optInt("success") != 1) {
				showMessage(Html.fromHtml(json.optString("message")), true);
			} else {
				new HttpArea(spnArea1).execute("");
			}
		}
	}

	// 지역 리스트: area1 "" gives the first list, a first-list name its second list
	private class HttpArea extends AsyncTask<String, String, JSONObject> {
		/**
		 * Spinner whose adapter this request replaces, either spnArea1 or spnArea2.
		 */
		private final Spinner target;

		HttpArea(Spinner target) {
			this.target = target;
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("area1", args[0]);
			params.put("user_device", "A");
			return JBConn.httpRequest(JBconst.URL_AREA1, params);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// On failure the spinner keeps its previous adapter; a reply without area_list gives
			// an empty list instead.
			if (json == null) {
				JBfunction.Toast(AuctionWrite.this, getString(R.string.internet_nogood));
				return;
			}
			ArrayList<String> areas = new ArrayList<String>();
			JSONArray list = json.optJSONArray("area_list");
			for (int i = 0; list != null && i < list.length(); i++) {
				areas.add(list.optString(i));
			}
			target.setAdapter(new ArrayAdapter<String>(AuctionWrite.this, android.R.layout.simple_spinner_item, areas));
		}
	}

	// 경매작품 등록
	private class HttpWrite extends AsyncTask<String, String, String> {
		/**
		 * Filled in onPreExecute on the UI thread, since the views must not be read from
		 * doInBackground. Insertion order is kept, so the text parts go out in the order they are
		 * put.
		 */
		private final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

		@Override
		protected void onPreExecute() {
			fields.put("user_sno", user_sno);
			fields.put("user_uuid", user_uuid);
			fields.put("user_device", "A");
			fields.put("booking_purpose", selected(spnPurpose));
			fields.put("booking_title", edtSubject.getText().toString().trim());
			fields.put("detail", edtDetail.getText().toString().trim());
			fields.put("booking_area1", selected(spnArea1));
			fields.put("booking_area2", selected(spnArea2));
			fields.put("booking_area3", edtArea3.getText().toString().trim());
			fields.put("booking_time", edtTime.getText().toString().trim());
			fields.put("booking_money", edtMoney.getText().toString().trim());
			fields.put("amount_start", edtAmountStart.getText().toString().trim());
			fields.put("amount_unit", edtAmountUnit.getText().toString().trim());
			progressDialog = JBProgressDialog.show(AuctionWrite.this, false);
		}

		@Override
		protected String doInBackground(String... args) {
			Charset chars = Charset.forName("UTF-8");
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				for (Map.Entry<String, String> field : fields.entrySet()) {
					entity.addPart(field.getKey(), new StringBody(field.getValue(), chars));
				}
				// 사진: img_file1..5 in the order of the slots, as JPEG
				int n = 0;
				// n counts only filled slots, so names are packed without gaps. Example: photos in
				// slots 2 and 5 are sent as img_file1 and img_file2, named user_sno + "_1.jpg" and
				// "_2.jpg".
				for (Bitmap photo : photos) {
					if (photo != null) {
						n++;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Each bitmap is re-encoded as JPEG at quality 80, whatever format the
						// picked image had.
						photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
						entity.addPart("img_file" + n, new ByteArrayBody(baos.toByteArray(), user_sno + "_" + n + ".jpg"));
					}
				}
			} catch (UnsupportedEncodingException e) {
				// StringBody can throw this for the charset; returning null sends onPostExecute
				// down the same network-failure toast.
				return null;
			}
			return JBfunction.multipost(JBconst.URL_AUCTION_WRITE, entity);
		}

		@Override
		protected void onPostExecute(String response) {
			if (isDestroyed()) return;
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The form stays open with its input, so the user can press save again.
			if (response == null) {
				JBfunction.Toast(AuctionWrite.this, getString(R.string.internet_nogood));
				return;
			}
			try {
				JSONObject json = new JSONObject(response);
				// The screen closes only when success is 1; otherwise the message is shown and the
				// form stays. A reply that is not JSON, or lacks message or success, throws
				// JSONException and falls back to the toast.
				showMessage(Html.fromHtml(json.getString("message")), json.getInt("success") == 1);
			} catch (JSONException e) {
				JBfunction.Toast(AuctionWrite.this, getString(R.string.internet_nogood));
			}
		}
	}
}
