/*
 * Drives the song maker against a local SongServer that serves two song files from a temporary
 * folder. setUp points the AppConstants addresses at that server and clears the static fields the
 * activities share. After that, create types a name and taps create, and download taps download on
 * the player screen. waitFor keeps the main looper running while the network work finishes on
 * other threads, and the create listener keeps a reference to the newest MediaPlayer so the play
 * tests can inspect it.
 */
package tellazo.birthdaysongmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import songserver.SongServer;

/**
 * Song_Download_Activity and Song_Play_Activity against the song server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SongMakerTest {

    /**
     * Both served files hold these bytes. The download test compares the saved file against them
     * byte for byte.
     */
    private static final byte[] ANNA_SONG = {'I', 'D', '3', 1, 2, 3};

    /**
     * JUnit creates and deletes a new folder for each test, so the files written in setUp never
     * carry over.
     */
    @Rule
    public TemporaryFolder songsFolder = new TemporaryFolder();
    private SongServer songServer;
    /**
     * Always the most recently created MediaPlayer, set by the create listener in setUp.
     */
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        // Only Anna.mp3 and Annmarie.mp3 exist, so any other name, such as Zed, gets the server's
        // not-found handling.
        Files.write(this.songsFolder.newFile("Anna.mp3").toPath(), ANNA_SONG);
        Files.write(this.songsFolder.newFile("Annmarie.mp3").toPath(), ANNA_SONG);
        // Port 0 lets the server bind any free port. getPort returns the port it actually got, and
        // that number goes into both addresses.
        this.songServer = new SongServer(0, this.songsFolder.getRoot());
        String server = "http://127.0.0.1:" + this.songServer.getPort();
        AppConstants.songServerUrl = server + "/play_song.php?name/";
        AppConstants.songFilesUrl = server + SongServer.FILES_PATH;
        // The activities share these static fields, so they are cleared before each test to stop
        // one test's song address or file name from leaking into the next.
        Song_Download_Activity.songUrl = null;
        Song_Play_Activity.downloadedFileName = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each new player replaces the previous one in this.player, so the assertions follow
        // whichever player the activity made last.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> this.player = mediaPlayer);
    }

    /**
     * Stopping the server frees its port and thread after every test, including tests that fail.
     */
    @After
    public void tearDown() {
        this.songServer.stop();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition up to 200 times, 25 ms apart, which is about five seconds, idling
        // the main looper between checks so that results posted back from other threads get
        // handled.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The final check fails the test with "timed out" if the condition still does not hold.
        assertTrue("timed out", condition.call());
    }

    private Song_Download_Activity create(String name) {
        Song_Download_Activity activity = Robolectric.buildActivity(Song_Download_Activity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText)).setText(name);
        // Clicks create straight after the text is set. The name checks and the network request
        // all start from this click.
        activity.findViewById(R.id.button).performClick();
        return activity;
    }

    @Test
    public void createAsksTheServerAndOpensThePlayer() throws Exception {
        // The server answers the typed name "ann Marie" with the file Annmarie.mp3, and songUrl
        // becomes the files address plus that file name.
        Song_Download_Activity activity = create("ann Marie");
        waitFor(() -> Song_Download_Activity.songUrl != null);
        // songUrl is only set once the server has answered, which is why the wait above is needed
        // before this check.
        assertEquals(AppConstants.songFilesUrl + "Annmarie.mp3", Song_Download_Activity.songUrl);
        assertEquals(Song_Play_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createRefusesEmptyNameMissingNetworkAndUnknownName() throws Exception {
        // A name made only of spaces is refused in the same way as an empty one, and nothing is
        // started.
        for (String name : new String[]{"", "   "}) {
            Song_Download_Activity activity = create(name);
            assertEquals("Required", ((EditText) activity.findViewById(R.id.editText)).getError().toString());
            assertEquals("Please Type First Name !", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        // An unknown name still opens the player right away. The "Please Enter Valid Name" toast
        // only arrives once the server has answered, and songUrl stays null.
        Song_Download_Activity sent = create("Zed");
        assertEquals(Song_Play_Activity.class.getName(), shadowOf(sent).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> "Please Enter Valid Name".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Song_Download_Activity.songUrl);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the create click starts nothing and shows the connection toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(shadowOf(create("Anna")).getNextStartedActivity());
        assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playStartsPausesResumesAndSeeksOnTheBarsScale() throws Exception {
        Song_Download_Activity.songUrl = AppConstants.songFilesUrl + "Anna.mp3";
        // Gives the player a 60000 ms track, which is long enough for the 3 second and 20 second
        // positions used below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Song_Download_Activity.songUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<Song_Play_Activity> controller = Robolectric.buildActivity(Song_Play_Activity.class).setup();
        Button play = controller.get().findViewById(R.id.play);
        SeekBar seekBar = controller.get().findViewById(R.id.sbVideo);

        // The click shows the waiting dialog right away. Playback only starts after the prepare
        // finishes in the background, hence the wait.
        play.performClick();
        assertEquals("Wait Song is Playing...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        waitFor(() -> this.player.isPlaying());
        assertEquals(R.drawable.video_pausep, shadowOf(play.getBackground()).getCreatedFromResId());

        // The bar is redrawn once a second: each check runs up to that redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Runs the next one-second redraw, so the bar's progress equals the player's position in
        // whole seconds. After three seconds that is at least 3.
        shadowOf(Looper.getMainLooper()).runToNextTask();
        assertEquals(this.player.getCurrentPosition() / 1000, seekBar.getProgress());
        assertTrue(seekBar.getProgress() >= 3);
        // A user drag to 20 on the bar's scale seeks the player to 20 × 1000 = 20000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20, true);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).runToNextTask();
        // Dragged to 20 s, then played the second up to the next redraw.
        assertEquals(21, seekBar.getProgress());
        // One more second of play up to the next redraw gives 20 + 1 = 21 on the bar and 21000 ms
        // in the player.
        assertEquals(21000, this.player.getCurrentPosition());

        // A second click pauses and shows the play icon, and a third resumes, all on the same
        // player.
        play.performClick();
        assertFalse(this.player.isPlaying());
        assertEquals(R.drawable.video_play, shadowOf(play.getBackground()).getCreatedFromResId());
        play.performClick();
        assertTrue(this.player.isPlaying());

        // Once the activity and its released player are gone, the bar's redraw is no longer
        // scheduled.
        controller.pause().stop().destroy();
        // Destroying the activity releases the player. The check below then confirms that no
        // redraw is still scheduled on the main looper.
        waitFor(() -> shadowOf(this.player).getState() == ShadowMediaPlayer.State.END);
        shadowOf(Looper.getMainLooper()).idle();
        // Duration.ZERO means the main looper has no task scheduled at all.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void playWithNoAddressOrPausedWhileBufferingStartsNothingThenPlaysAgain() throws Exception {
        // Song_Download_Activity.songUrl is still null here, because setUp cleared it.
        ActivityController<Song_Play_Activity> controller = Robolectric.buildActivity(Song_Play_Activity.class).setup();
        Button play = controller.get().findViewById(R.id.play);
        // The server has not answered yet, so there is no address to play.
        play.performClick();
        // With no address the dialog closes again and the button keeps the play icon.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.video_play, shadowOf(play.getBackground()).getCreatedFromResId());

        Song_Download_Activity.songUrl = AppConstants.songFilesUrl + "Anna.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Song_Download_Activity.songUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Keeps this player so it can still be checked after later clicks create new players.
        play.performClick();
        MediaPlayer buffering = this.player;
        // The worker has prepared, and its result waits on the main looper while the user leaves.
        for (int i = 0; i < 200 && shadowOf(buffering).getState() != ShadowMediaPlayer.State.PREPARED; i++) {
            // Only sleeps here and never idles the main looper, so the prepared result stays
            // queued while the activity pauses.
            Thread.sleep(25);
        }
        // Pausing while the result is still queued must release the buffering player and leave it
        // in the END state instead of letting it start.
        controller.pause();
        waitFor(() -> shadowOf(buffering).getState() == ShadowMediaPlayer.State.END);
        // After resuming, a new click creates a new player and plays.
        controller.resume();
        play.performClick();
        waitFor(() -> this.player.isPlaying());
    }

    private Song_Play_Activity download(String songFile) throws Exception {
        Song_Download_Activity.songUrl = AppConstants.songFilesUrl + songFile;
        Song_Play_Activity activity = Robolectric.buildActivity(Song_Play_Activity.class).setup().get();
        // Waits for any toast. The share test calls ShadowToast.reset first so that an earlier
        // toast cannot satisfy this wait.
        activity.findViewById(R.id.download).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void downloadSavesTheSongAndOpensTheSavedSongs() throws Exception {
        Song_Play_Activity activity = download("Anna.mp3");
        assertEquals("Song Downloaded Succesfully", ShadowToast.getTextOfLatestToast());
        // The song is saved as _Anna.mp3 in the B'daySongwithName folder: the served file name
        // with an underscore in front.
        File saved = new File(Environment.getExternalStorageDirectory(), "B'daySongwithName/_Anna.mp3");
        assertArrayEquals(ANNA_SONG, Files.readAllBytes(saved.toPath()));
        // A successful download opens the saved songs screen.
        assertEquals(My_Work_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedDownloadSaysSoAndStays() throws Exception {
        // The server has no Zed.mp3, so the download fails with a toast and the player screen
        // starts nothing.
        Song_Play_Activity activity = download("Zed.mp3");
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareOffersTheSongOnlyOnceDownloaded() throws Exception {
        Song_Play_Activity activity = Robolectric.buildActivity(Song_Play_Activity.class).setup().get();
        // Nothing has been downloaded yet, so share only shows a toast.
        activity.findViewById(R.id.btn_Share_ViewAudio).performClick();
        assertEquals("Please Download the Song then Share", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clears the earlier toast so the download helper waits for the download's own toast.
        ShadowToast.reset();
        activity = download("Anna.mp3");
        // The download opened the saved songs; the user is back on the player.
        shadowOf(activity).getNextStartedActivity();
        // This share runs after the download intent has been popped, so the next started intent is
        // the share chooser.
        activity.findViewById(R.id.btn_Share_ViewAudio).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/mp3", share.getType());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "B'daySongwithName/_Anna.mp3")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share text is the saved file's name, and the subject is
        // Song_Play_Activity.appStoreLink.
        assertEquals("_Anna.mp3", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Song_Play_Activity.appStoreLink, share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
