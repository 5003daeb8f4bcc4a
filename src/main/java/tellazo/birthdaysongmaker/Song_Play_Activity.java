/*
 * Plays, saves and shares the song whose address Song_Download_Activity left in its static
 * songUrl. The play button streams the song: a PlaybackTask prepares the activity's MediaPlayer
 * off the main thread and starts it, and needsDownload tells the next tap whether preparing is
 * needed again. The download button shows a loaded interstitial and starts DownloadTask when that
 * ad closes, or starts it at once when no ad is loaded; the task saves the file into the song
 * folder, fills the static name and path used for sharing, and opens My_Work_Activity. The player
 * is created in onResume and let go in onPause, while a handler moves the seek bar once a second.
 */
package tellazo.birthdaysongmaker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The activity is its own seek bar listener; of the three callbacks, only onProgressChanged acts.
 */
public class Song_Play_Activity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {


    /**
     * Static paths shared with the share button; downloadedFileName stays null until a download
     * has started, and is null again after one fails.
     */
    public static String downloadedFilePath;
    public static String appStoreLink = "https://play.google.com/store/apps/details?id=tellazo.birthdaysongmaker&hl=en";
    public static String downloadedFileName;
    private AdView adView;
    private LinearLayout shareButton;
    private ProgressDialog progressDialog;
    private MediaPlayer mediaPlayer;
    private Button pauseButton, playButton;
    /**
     * isPlaying follows the play button's icon: it is true as soon as a tap asks for playback,
     * even while the song is still preparing.
     */
    private boolean isPlaying;
    private SeekBar seekBar;
    private InterstitialAd fbInterstitial;
    /**
     * loadFailed starts out null and is set to false by any caught preparation error, after which
     * prepareSong returns it.
     */
    private Boolean loadFailed;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * needsDownload being true means the player holds no prepared song and the next play tap must
     * run a PlaybackTask; only a successful prepare clears it, and pause, completion or failure
     * set it again.
     */
    private boolean needsDownload = true;
    /**
     * Runs the once-a-second seek bar refresh on the main thread.
     */
    private Handler handler = new Handler();
    private boolean seekingEnabled = true;

    int playPosition = 0;

    /**
     * songUrl is read at call time, so an address that arrives after this screen opened is still
     * used; a null address makes DownloadTask fail with its error message.
     */
    private void startDownload() {

        String url = Song_Download_Activity.songUrl;
        new DownloadTask().execute(new String[]{url});
    }


    private void loadBannerAd() {

        MobileAds.initialize(this, getString(R.string.banner_footer));

        adView = findViewById(R.id.adView);


        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * super finishes this activity, and MainActivity is started afterwards.
     */
    @TargetApi(23)
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(Song_Play_Activity.this, MainActivity.class));
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_);


        loadBannerAd();

        fbInterstitial = new InterstitialAd(this, getResources().getString(R.string.interstitial_full_screen_fb));
        fbInterstitial.loadAd();
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                fbInterstitial.loadAd();
                startDownload();

            }
        });


        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.interstitial_full_screen_ad));

        adMobInterstitial.loadAd(new AdRequest.Builder().build());
        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                adMobInterstitial.loadAd(new AdRequest.Builder().build());

                startDownload();


            }

            @Override
            public void onAdLeftApplication() {

            }
        });


        this.playButton = (Button) findViewById(R.id.play);
        this.pauseButton = (Button) findViewById(R.id.pause);
        this.seekBar = (SeekBar) findViewById(R.id.sbVideo);
        this.shareButton = (LinearLayout) findViewById(R.id.btn_Share_ViewAudio);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Song_Play_Activity.downloadedFileName == null) {
                    Toast.makeText(Song_Play_Activity.this, "Please Download the Song then Share", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("audio/mp3");
                // The saved song is sent as the stream, its file name as the text and the store
                // link as the subject.
                shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + downloadedFilePath));
                shareIntent.putExtra("android.intent.extra.TEXT", downloadedFileName);
                shareIntent.putExtra("android.intent.extra.SUBJECT", Song_Play_Activity.appStoreLink);
                Song_Play_Activity.this.startActivity(Intent.createChooser(shareIntent, "Share Song Using"));
            }
        });
        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setProgress(0);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap while playing pauses and restores the play icon; the player keeps its
                // position and needsDownload is untouched, so the next tap resumes instead of
                // preparing again.
                if (Song_Play_Activity.this.isPlaying) {
                    Song_Play_Activity.this.playButton.setBackgroundResource(R.drawable.video_play);

                    if (Song_Play_Activity.this.mediaPlayer.isPlaying()) {
                        Song_Play_Activity.this.mediaPlayer.pause();
                    }

                    Song_Play_Activity.this.isPlaying = false;
                    return;
                }
                Song_Play_Activity.this.playButton.setBackgroundResource(R.drawable.video_pausep);
                // With no prepared song, a PlaybackTask streams songUrl into the current player;
                // AsyncTask runs such tasks one after another, so a second task only starts once
                // the first has finished preparing.
                if (Song_Play_Activity.this.needsDownload) {
                    new PlaybackTask().execute(new String[]{Song_Download_Activity.songUrl});
                } else if (!Song_Play_Activity.this.mediaPlayer.isPlaying()) {
                    Song_Play_Activity.this.mediaPlayer.start();
                }
                Song_Play_Activity.this.isPlaying = true;
            }
        });
        this.pauseButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(View v) {
                // Only the buttons' visibility and the player change here; isPlaying and the play
                // icon are left as they were.
                Song_Play_Activity.this.pauseButton.setVisibility(View.GONE);
                Song_Play_Activity.this.playButton.setVisibility(View.VISIBLE);
                Song_Play_Activity.this.mediaPlayer.pause();
            }
        });
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saving waits for the interstitial: the download starts from that ad's close
                // callback, or at once when neither ad is loaded.
                if (fbInterstitial.isAdLoaded()) {
                    fbInterstitial.show();
                } else {
                    if (adMobInterstitial.isLoaded()) {
                        adMobInterstitial.show();
                    } else {

                        startDownload();
                    }
                }

            }
        });

        findViewById(R.id.btn_Back_ViewVideo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Song_Play_Activity.this.finish();
            }
        });

        // Runs once now, then every 1000 ms through the handler, until onDestroy removes it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mediaPlayer != null) {
                    // The progress is the position in whole seconds, the scale that
                    // onProgressChanged seeks back with (progress*1000 ms).
                    seekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000);
                }

                handler.postDelayed(this, 1000);
            }
        });
    }

    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                // Id 0 builds a horizontal, non-cancelable progress dialog and shows it itself;
                // any other id yields null, so no dialog appears.
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setMessage("Downloading file..");
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                return this.progressDialog;
            default:
                return null;
        }
    }

    /**
     * The player stops and is nulled here, and is released on AsyncTask's serial executor, so after
     * any PlaybackTask still preparing it; onResume creates a new one, so onCreate listeners must
     * not hold the old instance.
     */
    protected void onPause() {
        super.onPause();
        this.isPlaying = false;
        this.needsDownload = true;
        if (this.mediaPlayer != null) {
            final MediaPlayer player = this.mediaPlayer;
            if (player.isPlaying()) {
                player.pause();
            }
            // A song that ends before the release no longer reaches this activity.
            player.setOnCompletionListener(null);
            AsyncTask.execute(new Runnable() {
                public void run() {
                    player.reset();
                    player.release();
                }
            });
            this.mediaPlayer = null;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the seek bar's redraw that onCreate started.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


        // Only drags by the user seek the player: the timer's setProgress calls arrive with
        // fromUser false, so the refresh never pulls playback back. Dragging to 42 seeks to 42000
        // ms.
        if ((this.mediaPlayer != null) && (fromUser)) {
            this.mediaPlayer.seekTo(progress * 1000);
        }
    }

    protected void onResume() {
        super.onResume();
        this.playButton.setBackgroundResource(R.drawable.video_play);
        // A new player is made on every resume because onPause gave up the previous one;
        // STREAM_MUSIC puts it on the media volume.
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    protected void onStop() {
        super.onStop();
        // Stops and frees any player still held once the activity is no longer visible, leaving
        // the field null for onResume to fill again.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    class PlaybackTask extends AsyncTask<String, Void, Boolean> {

        /**
         * waitDialog is built on the main thread when the tap creates the task, tied to this
         * activity.
         */
        private ProgressDialog waitDialog = new ProgressDialog(Song_Play_Activity.this);
        // The player of the tap that made this task; onPause may let go of it meanwhile.
        private MediaPlayer player = Song_Play_Activity.this.mediaPlayer;

        public PlaybackTask() {

        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.waitDialog.setMessage("Wait Song is Playing...");
            this.waitDialog.show();
        }

        /**
         * Starts the player only when prepareSong succeeded and the activity still holds it; after
         * a failure, play shows again and the next tap prepares anew, as at a song's end.
         */
        protected void onPrepared(Boolean result) {
            super.onPostExecute(result);
            if (this.waitDialog.isShowing()) {
                this.waitDialog.cancel();
            }
            Log.d("Prepared", "//" + result);

            if (this.player != Song_Play_Activity.this.mediaPlayer) {
                return;
            }
            if (Boolean.TRUE.equals(result)) {
                Song_Play_Activity.this.mediaPlayer.start();
                Song_Play_Activity.this.needsDownload = false;
            } else if (!this.player.isPlaying()) {
                // Not when a task that a second tap queued fails on the player that the first task
                // started: that song plays on.
                Song_Play_Activity.this.needsDownload = true;
                Song_Play_Activity.this.isPlaying = false;
                Song_Play_Activity.this.playButton.setBackgroundResource(R.drawable.video_play);
                // reset puts the player back into its idle state, so the next PlaybackTask can set
                // a data source on it again.
                this.player.reset();
            }

        }

        protected Boolean doInBackground(String... params) {
            return prepareSong(params);
        }

        protected Boolean prepareSong(String... params) {
            // No address while the server has not answered or has refused the name.
            if (params[0] == null) {
                return Boolean.valueOf(false);
            }
            try {
                // setDataSource and prepare run here on the background thread; prepare blocks
                // until the player is ready to play the stream, which is why it is kept off the
                // main thread.
                this.player.setDataSource(params[0]);
                // When the song ends, the activity's player is stopped and reset to idle and
                // needsDownload is set, so the next play tap prepares the song again from the
                // start.
                this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        Song_Play_Activity.this.needsDownload = true;
                        Song_Play_Activity.this.isPlaying = false;
                        Song_Play_Activity.this.playButton.setBackgroundResource(R.drawable.video_play);
                        Song_Play_Activity.this.mediaPlayer.stop();
                        Song_Play_Activity.this.mediaPlayer.reset();
                    }
                });
                this.player.prepare();
                return Boolean.valueOf(true);
            } catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", e.getMessage());
                // Each caught error stores false and falls through to the return below, so
                // onPrepared always sees a failure in these cases.
                Song_Play_Activity.this.loadFailed = Boolean.valueOf(false);
                e.printStackTrace();
            } catch (SecurityException e2) {
                Song_Play_Activity.this.loadFailed = Boolean.valueOf(false);
                e2.printStackTrace();
            } catch (IllegalStateException e3) {
                Song_Play_Activity.this.loadFailed = Boolean.valueOf(false);
                e3.printStackTrace();
            } catch (IOException e4) {
                Song_Play_Activity.this.loadFailed = Boolean.valueOf(false);
                e4.printStackTrace();
            }
            return Song_Play_Activity.this.loadFailed;
        }

        protected void onPostExecute(Boolean result) {
            onPrepared(result);
        }
    }

    private class DownloadTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(Song_Play_Activity.this);
            this.progressDialog.setMessage("Please Wait...Song is Downloading...");
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        protected String downloadSong(String... params) {
            try {
                URL url = new URL(params[0]);
                // The first connection only reads the content length; the bytes come from a second
                // stream opened on the same URL and buffered 8192 bytes at a time.
                URLConnection connection = url.openConnection();
                connection.connect();
                int lenghtOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // The saved name is the address's last path segment with "_" in front, so an
                // address ending in "/John.mp3" is saved as "_John.mp3".
                downloadedFileName = params[0].substring(params[0].lastIndexOf('/') + 1, params[0].length());
                downloadedFileName = "_" + Song_Play_Activity.downloadedFileName;
                // songPath is built from the same expression My_Work_Activity uses for its folder,
                // so a saved song shows up in that list.
                AppConstants.songPath = Environment.getExternalStorageDirectory() + (File.separator + "B'daySongwithName/");
                File directory = new File(AppConstants.songPath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                downloadedFilePath = AppConstants.songPath + downloadedFileName;
                OutputStream output = new FileOutputStream(AppConstants.songPath + downloadedFileName);
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int count = input.read(data);
                    if (count == -1) {
                        break;
                    }
                    total += (long) count;
                    // Progress is the percent of bytes read so far over the reported length:
                    // 500,000 of 2,000,000 bytes gives 25. A reported length of 0 makes this
                    // division throw, which ends in the catch below.
                    publishProgress(new String[]{"" + ((int) ((100 * total) / ((long) lenghtOfFile)))});
                    Log.d("Song_Play_Activity", "Progress: " + ((int) ((100 * total) / ((long) lenghtOfFile))));
                    // Only count bytes are written, because read may fill less than the 1024-byte
                    // buffer.
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return "Downloaded at: " + AppConstants.songPath + downloadedFileName;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // Share stays off, as no song was saved.
                downloadedFileName = null;
                return "Something went wrong";
            }
        }

        /**
         * Runs on the main thread with each percent string that publishProgress sent.
         */
        protected void onProgressUpdate(String... values) {
            this.progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        /**
         * A failed download shows the task's message and stays; a finished one shows success and
         * opens My_Work_Activity.
         */
        protected void onDownloadDone(String message) {
            this.progressDialog.dismiss();
            // Success is recognized by the prefix that downloadSong puts on its result; any other
            // string is the error text.
            if (!message.startsWith("Downloaded at: ")) {
                Toast.makeText(Song_Play_Activity.this, message, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(Song_Play_Activity.this, "Song Downloaded Succesfully", Toast.LENGTH_SHORT).show();
            Song_Play_Activity.this.startActivity(new Intent(Song_Play_Activity.this, My_Work_Activity.class));
        }

        protected String doInBackground(String... params) {
            return downloadSong(params);
        }

        protected void onPostExecute(String result) {
            onDownloadDone(result);
        }
    }
}
