/*
 * Takes a first name, asks the song server for a birthday song made with it, and opens
 * Song_Play_Activity to play it. A tap on the create button checks the network and the name, then
 * SongRequestTask queues a Volley POST whose response handler builds the song's .mp3 address in
 * the static songUrl that Song_Play_Activity reads. Right after queuing, an interstitial is shown
 * if one has loaded, and its dismissal opens the player; with no ad loaded, the player opens at
 * once. songName and songUrl are static, so they outlive this activity and are shared across
 * screens.
 */
package tellazo.birthdaysongmaker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Song_Download_Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * songName holds the last entered name with its spaces removed; songUrl is written only by a
     * successful server response and stays null until the first one.
     */
    public static String songName = "";
    public static String songUrl;
    public EditText nameInput;
    private Button backButton;
    private AdView fbBannerAd;
    private InterstitialAd fbInterstitial;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private Button createButton;
    private String requestUrl;
    /**
     * Receives messages posted from the Volley error callback on the main looper; only what == 97
     * shows a toast, and returning false lets the Handler's own empty handleMessage run as well.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @SuppressLint({"WrongConstant"})
        public boolean handleMessage(Message msg) {
            if (msg.what == 97) {
                Toast.makeText(Song_Download_Activity.this.getApplicationContext(), "Sorry name not found Please enter right name!!", 100).show();
            }
            return false;
        }
    });

    /**
     * The check is made on the EditText itself through FieldValidator, not on songName after its
     * spaces were removed.
     */
    private boolean isNameEntered() {
        if (FieldValidator.isNotEmpty(this.nameInput)) {
            return true;
        }
        return false;
    }


    private void loadFbBanner() {
        fbBannerAd = new AdView(this, getString(R.string.banner_ad_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(fbBannerAd);
        fbBannerAd.loadAd();
    }

    /**
     * "connectivity" is the CONNECTIVITY_SERVICE name; a null active network means no connection
     * at all, while a network that is still connecting counts as available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService("connectivity");
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The OK from request 11 is passed back to the caller and this screen closes.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.button) {
            if (isNetworkAvailable()) {
                // Spaces are removed before the name goes into the request address, so "Mary Ann"
                // is sent as "MaryAnn".
                songName = this.nameInput.getText().toString();
                songName = songName.replace(" ", "");
                songName.trim();
                if (isNameEntered()) {
                    // execute queues the task and returns at once, so the ad and player code below
                    // runs before the server has answered.
                    new SongRequestTask().execute(new Void[0]);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Type First Name !", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                return;
            }


            // The interstitial and the jump to the player run only once the request was sent; the
            // Facebook ad is tried first, then AdMob, and only with neither loaded does the player
            // open directly.
            if (fbInterstitial.isAdLoaded()) {
                fbInterstitial.show();
            } else {
                if (adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                } else {

                    startActivity(new Intent(Song_Download_Activity.this, Song_Play_Activity.class));
                }
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadsong);

        loadFbBanner();

        // Both interstitials start loading when the screen opens so they may be ready by the time
        // create is tapped; isAdLoaded and isLoaded stay false until their loads finish.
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
                startActivity(new Intent(Song_Download_Activity.this, Song_Play_Activity.class));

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
                // Same as the other ad's dismissal: reload for the next tap, then open the player.
                adMobInterstitial.loadAd(new AdRequest.Builder().build());

                startActivity(new Intent(Song_Download_Activity.this, Song_Play_Activity.class));


            }

            @Override
            public void onAdLeftApplication() {

            }
        });

        this.backButton = (Button) findViewById(R.id.btn_Back_ViewVideo);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Song_Download_Activity.this.finish();
            }
        });
        this.nameInput = (EditText) findViewById(R.id.editText);
        this.createButton = (Button) findViewById(R.id.button);
        this.createButton.setOnClickListener(this);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The background step only builds the request and hands it to a new Volley queue; the network
     * call runs on Volley's own threads and its listeners on the main thread, so onPostExecute
     * fires before any response.
     */
    private class SongRequestTask extends AsyncTask<Void, Void, Void> {

        protected Void requestSong(Void... params) {
            // requestUrl is the server base followed by the space-free name and a slash, so "john"
            // gives base + "john/".
            Song_Download_Activity.this.requestUrl = AppConstants.songServerUrl + songName + "/";
            // The response body is ignored; songUrl is built from songName alone.
            StringRequest postRequest = new StringRequest(Request.Method.POST, Song_Download_Activity.this.requestUrl, new Response.Listener() {
                public void onResponse(Object response) {
                    Song_Download_Activity.songUrl = Song_Download_Activity.songName;
                    Log.d("song create", Song_Download_Activity.songUrl);
                    // An empty name is left as it is; otherwise the first letter is upper-cased
                    // and the rest lower-cased, so "mARY" gives songFilesUrl + "Mary.mp3" and a
                    // single "j" gives songFilesUrl + "J.mp3".
                    if (!Song_Download_Activity.songUrl.equalsIgnoreCase("")) {
                        // Song file is named after the capitalized first name
                        Song_Download_Activity.songUrl = AppConstants.songFilesUrl + Song_Download_Activity.songUrl.substring(0, 1).toUpperCase() + Song_Download_Activity.songUrl.substring(1).toLowerCase() + ".mp3";
                        Log.d("song create", Song_Download_Activity.songUrl);
                    }
                }
            }, new Response.ErrorListener() {
                // An error does not touch songUrl, so the player sees either null or the address
                // built for an earlier name.
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(Song_Download_Activity.this, "Please Enter Valid Name", Toast.LENGTH_SHORT).show();
                    Song_Download_Activity.this.messageHandler.sendMessage(Song_Download_Activity.this.messageHandler.obtainMessage(99));
                    NetworkResponse networkResponse = error.networkResponse;
                    // A ServerError that carries a body has that body decoded with the charset
                    // from its headers and parsed as JSON; the parsed object is not kept, and
                    // decode or parse failures are only printed.
                    if ((error instanceof ServerError) && networkResponse != null) {
                        try {
                            new JSONObject(new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers)));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });
            // The retry policy is set before the request is queued: a 60000 ms timeout, 1 retry and
            // backoff multiplier 1.0.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            Volley.newRequestQueue(Song_Download_Activity.this.getApplicationContext()).add(postRequest);
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Adds nothing beyond AsyncTask's default post step; onPostExecute reaches it by
         * delegation, and onPreExecute likewise only calls super.
         */
        protected void onResult(Void result) {
            super.onPostExecute(result);
        }

        protected Void doInBackground(Void... voids) {
            return requestSong(voids);
        }

        protected void onPostExecute(Void result) {
            onResult(result);
        }
    }
}
