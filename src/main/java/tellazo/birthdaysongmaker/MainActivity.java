/*
 * Routes the home screen's six buttons. onCreate registers the activity itself as the one click
 * listener for each button, and onClick branches on the tapped view's id. Three branches start the
 * song maker, the saved songs list and the privacy page. The share branch sends plain text through
 * a chooser, and the other two open the store and developer addresses with view intents. The
 * content view has to be set before the lookups in onCreate, since findViewById only searches the
 * inflated layout.
 */
package tellazo.birthdaysongmaker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher's home screen: it opens the song maker, the saved songs and the privacy policy,
 * shares the app and opens its store and developer pages.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * A view whose id matches no branch does nothing. Only the six views registered in onCreate
     * reach this method.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_create) {
            startActivity(new Intent(MainActivity.this, Song_Download_Activity.class));
        } else if (id == R.id.btn_my_work) {
            startActivity(new Intent(MainActivity.this, My_Work_Activity.class));
        } else if (id == R.id.btn_privacy) {
            startActivity(new Intent(MainActivity.this, WebActivity.class));
        } else if (id == R.id.btn_share) {
            // The text joins the share title and the store address with one space. Wrapping the
            // intent in a chooser means the system asks which app should send it.
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.SUBJECT", AppConstants.appName);
            shareIntent.putExtra("android.intent.extra.TEXT", AppConstants.shareTitle + " " + AppConstants.playStoreUrl);
            startActivity(Intent.createChooser(shareIntent, "Share App Using"));
        } else if (id == R.id.btn_rate) {
            // Rate and more both hand the address to whichever app handles a view intent for it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.playStoreUrl)));
        } else if (id == R.id.btn_more) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.developerUrl)));
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A button added to the layout does nothing until it is registered here and given a branch
        // in onClick.
        findViewById(R.id.btn_create).setOnClickListener(this);
        findViewById(R.id.btn_my_work).setOnClickListener(this);
        findViewById(R.id.btn_privacy).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
    }
}
