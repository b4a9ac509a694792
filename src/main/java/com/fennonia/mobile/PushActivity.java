/*
 * Forwards a notification tap: reads "contentUrl", launches a new1app deep link with it as the url
 * parameter, then finishes so it does not stay open.
 */
package com.fennonia.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class PushActivity extends Activity {

    private String contentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The launching intent must carry extras; getExtras() returns null otherwise.
        contentUrl = getIntent().getExtras().getString("contentUrl");

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("new1app://new1?url="+contentUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 두 플래그를 함께
        startActivity(intent);

        this.finish();
    }
}
