/*
 * Lists the songs saved in the song folder on external storage and lets the user play them through
 * CreationListAdapter, with a banner ad below. onCreate creates the folder if needed, collects
 * every file whose name contains ".mp3", reverses the path and name lists together and hands both
 * to the adapter. The preview MediaPlayer lives in the adapter, and onBackPressed and onDestroy
 * release it. The ad view follows the activity's pause, resume and destroy calls.
 */
package tellazo.birthdaysongmaker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every field is set in onCreate; from then on adapter is non-null, which onBackPressed and
 * onDestroy rely on when they reach its mediaPlayer.
 */
public class My_Work_Activity extends Activity {

    CreationListAdapter adapter;
    ListView listView;
    List<String> pathList;
    List<String> nameList;
    File songDir;
    LinearLayout emptyLayout;
    private AdView adView;
    private String[] fileNames;
    private String[] filePaths;
    private ImageView backButton;
    private StringBuilder pathBuilder;
    private File[] files;

    /**
     * Initializes the Mobile Ads SDK with the id kept in the banner_footer string, then loads a
     * default request into the layout's adView; findViewById only works here because onCreate
     * calls this after setContentView.
     */
    private void loadBannerAd() {

        MobileAds.initialize(this, getString(R.string.banner_footer));

        adView = findViewById(R.id.adView);


        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // The adapter owns the preview player; it is stopped and released here before leaving, and
        // a new one takes its place for when the user comes back to this activity.
        if (adapter.mediaPlayer != null) {
            if (adapter.mediaPlayer.isPlaying()) {
                adapter.mediaPlayer.stop();
            }
            adapter.mediaPlayer.release();
            adapter.mediaPlayer = new MediaPlayer();
        }
        // MainActivity is started in front of this screen; this activity itself is not finished
        // here.
        startActivity(new Intent(this, MainActivity.class));
    }


    @Override
    @SuppressLint({"WrongConstant"})
    @TargetApi(19)

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creation_activity);

        loadBannerAd();

        this.backButton = (ImageView) findViewById(R.id.iv_Back);
        this.emptyLayout = (LinearLayout) findViewById(R.id.txtNoCre);
        this.listView = (ListView) findViewById(R.id.gridview);
        this.backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                My_Work_Activity.this.finish();
            }
        });
        // Paths and names are kept as two parallel lists: index i of one always describes the same
        // file as index i of the other, which the adapter depends on.
        this.pathList = new ArrayList();
        this.nameList = new ArrayList();


        // Environment.getExternalStorageState returns "mounted" when shared storage can be read
        // and written; in every other state songDir stays null, nothing is listed and the empty
        // message shows.
        if (Environment.getExternalStorageState().equals("mounted")) {

            this.pathBuilder = new StringBuilder();
            this.pathBuilder.append(Environment.getExternalStorageDirectory() + (File.separator + "B'daySongwithName/"));
            this.songDir = new File(this.pathBuilder.toString());
            // mkdirs makes the folder and any missing parents on first use; when the folder
            // already exists it changes nothing.
            this.songDir.mkdirs();
        } else {
            Toast.makeText(this, "No SDCARD Found!", Toast.LENGTH_SHORT).show();
        }
        if (this.songDir != null && this.songDir.isDirectory()) {
            // The filter matches ".mp3" anywhere in the name, so both "song.mp3" and
            // "song.mp3.tmp" are listed.
            this.files = this.songDir.listFiles(new FilenameFilter() {
                public boolean accept(File f, String name) {
                    return name.contains(".mp3");
                }
            });
            this.filePaths = new String[this.files.length];
            this.fileNames = new String[this.files.length];
            for (int i = 0; i < this.files.length; i++) {

                this.filePaths[i] = this.files[i].getAbsolutePath();
                this.fileNames[i] = this.files[i].getName();
                this.pathList.add(this.files[i].getAbsolutePath());
                this.nameList.add(this.files[i].getName());
            }
        }
        // Exactly one of the empty message and the list is shown.
        if (this.pathList.size() <= 0) {
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        } else {
            this.emptyLayout.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        }
        // Both lists are reversed in the same way, so their pairing survives and the adapter
        // receives them in reversed listing order.
        Collections.reverse(this.pathList);
        Collections.reverse(this.nameList);
        this.adapter = new CreationListAdapter(this, R.layout.list_item_mycreation, this.pathList, this.nameList);
        this.listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }


    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        // The song stops with the activity, also when the on-screen back finishes it.
        if (this.adapter.mediaPlayer != null) {
            this.adapter.mediaPlayer.release();
        }
        super.onDestroy();
    }

    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }
}
