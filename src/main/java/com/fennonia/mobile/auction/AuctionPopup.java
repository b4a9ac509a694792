/*
 * A popup activity. It stamps the current time into the PREF_POPUP preferences as soon as it
 * opens, wires a close button and a button that opens AuctionMain, and then asks the server in the
 * background whether to show anything. The reply fills the message, rendered as HTML, and an
 * optional image. A missing reply or a success value other than 1 closes the popup at once.
 */
package com.fennonia.mobile.auction;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fennonia.mobile.PrefUtil;
import com.fennonia.mobile.R;
import com.fennonia.mobile.addon.JBConn;
import com.fennonia.mobile.addon.JBconst;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The daily auction popup of the home page: what the server's popup flag offers, with a way into
 * the auction. Showing it stamps the preference MainActivity reads, so it shows at most once a day.
 */
public class AuctionPopup extends Activity {

	private ImageView imgPopup;
	private TextView txtMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auction_popup);

		// The stamp is written before the server answers, so the time is saved even when the popup
		// then closes itself; commit writes synchronously.
		getSharedPreferences(JBconst.PREF_POPUP, MODE_PRIVATE).edit()
				.putLong("popup_time", System.currentTimeMillis()).commit();

		imgPopup = (ImageView) findViewById(R.id.imgPopup);
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		((Button) findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.btnAuction)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing after starting AuctionMain keeps the popup off the back stack.
				startActivity(new Intent(AuctionPopup.this, AuctionMain.class));
				finish();
			}
		});

		// The request runs on a background thread, so the layout shows before the reply arrives.
		new HttpPopup().execute();
	}

	// 팝업 플래그: success 1 shows the popup, anything else (or no answer) closes it
	private class HttpPopup extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... args) {
			HashMap<String, String> params = new HashMap<String, String>();
			// If PrefUtil returns null for a key, JBConn sends that field empty.
			params.put("user_sno", PrefUtil.getPreferences(AuctionPopup.this, "user_sno"));
			params.put("user_uuid", PrefUtil.getPreferences(AuctionPopup.this, "user_uuid"));
			params.put("user_device", "A");
			return JBConn.httpRequest(JBconst.URL_AUCTION_POPUP, params);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// optInt gives 0 when success is missing or not a number, and that also closes the
			// popup; onPostExecute runs on the main thread, so finishing and touching views here
			// is allowed.
			if (json == null || json.optInt("success") != 1) {
				finish();
				return;
			}
			// optString returns an empty string for a missing key, so the message is simply left
			// blank.
			txtMessage.setText(Html.fromHtml(json.optString("message")));
			String imgUrl = json.optString("img_url");
			// An empty image URL leaves the image view as laid out instead of asking Picasso to
			// load it.
			if (!imgUrl.equals("")) {
				Picasso.with(AuctionPopup.this).load(imgUrl).placeholder(R.mipmap.loading).into(imgPopup);
			}
		}
	}
}
