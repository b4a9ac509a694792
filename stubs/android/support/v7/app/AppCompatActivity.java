// Stand-in for android.support.v7.app.AppCompatActivity (support library appcompat-v7), which no
// registry serves. The app uses only the plain Activity API on it; AuctionMain stores itself in a
// support-v4 FragmentActivity field, so this is a support-v4 FragmentActivity with nothing added.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Unlike the support library class, this has no getSupportActionBar or AppCompat delegate.
 */
public class AppCompatActivity extends FragmentActivity {
}
