/*
 * Checks the saved songs screen against real files in the songs folder on emulated external
 * storage. The song helper writes a file and registers its length with ShadowMediaPlayer so that a
 * player can prepare it. open and row idle the main looper, so work the activity posts has run
 * before rows are searched. The tests reach into activity.adapter.mediaPlayer to see which single
 * player the adapter currently holds, and they cover playing and switching songs, the player's
 * release, deleting through the dialog, and sharing.
 */
package tellazo.birthdaysongmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * My_Work_Activity and its CreationListAdapter over songs written to the songs folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedSongsTest {

    /**
     * The folder is recreated for each test by setUp. Files written in one test are only removed
     * by explicit deletes.
     */
    private File songDir;

    @Before
    public void setUp() {
        // The folder is only listed while storage reads as mounted, which the first test relies on
        // when it flips the state to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        this.songDir = new File(Environment.getExternalStorageDirectory(), "B'daySongwithName");
        this.songDir.mkdirs();
    }

    private File song(String name) throws Exception {
        File song = new File(this.songDir, name);
        // Four bytes starting with an ID3 header, so the file is not empty. The empty _Zed.mp3 in
        // the play test is the case that cannot play.
        Files.write(song.toPath(), new byte[]{'I', 'D', '3', 4});
        // Without this media info a shadow player cannot prepare the path. The 30000 ms length is
        // what the 31 second idle in the third test runs past.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        return song;
    }

    private My_Work_Activity open() {
        My_Work_Activity activity = Robolectric.buildActivity(My_Work_Activity.class).setup().get();
        // Idling runs the work that was posted while the activity started, so the list is filled
        // before any row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View row(My_Work_Activity activity, String title) {
        // Idles first so that icon changes posted by the last tap have been applied.
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = activity.findViewById(R.id.gridview);
        // Only the list's laid-out children are searched, so a title with no visible row ends in
        // the AssertionError below.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_title_name)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private int icon(My_Work_Activity activity, String title) {
        ImageView playPause = row(activity, title).findViewById(R.id.img_play_pause);
        // Returns the resource id the play/pause drawable was created from. The tests compare this
        // with video_pause and ic_play.
        return shadowOf(playPause.getDrawable()).getCreatedFromResId();
    }

    private void tap(My_Work_Activity activity, String title, int buttonId) {
        row(activity, title).findViewById(buttonId).performClick();
    }

    @Test
    public void listShowsOneRowPerSongOrTheEmptyViewAndBackOpensHome() throws Exception {
        // Two songs give two rows, the list is shown and the empty text is hidden.
        song("_Anna.mp3");
        song("_Bob.mp3");
        My_Work_Activity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gridview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoCre).getVisibility());
        assertEquals(2, ((ListView) activity.findViewById(R.id.gridview)).getCount());
        row(activity, "_Anna.mp3");
        row(activity, "_Bob.mp3");
        // Back starts MainActivity instead of only finishing, which is why the next started intent
        // names it.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the folder empty, the empty text replaces the list.
        new File(this.songDir, "_Anna.mp3").delete();
        new File(this.songDir, "_Bob.mp3").delete();
        activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoCre).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gridview).getVisibility());

        song("_Anna.mp3");
        // A song exists, but with storage removed the activity toasts and shows the empty view
        // instead of listing it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity = open();
        assertEquals("No SDCARD Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoCre).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gridview).getVisibility());
    }

    @Test
    public void playStopsAndSwitchesSongs() throws Exception {
        File anna = song("_Anna.mp3");
        File bob = song("_Bob.mp3");
        // Written without media info and with no bytes, so preparing it fails.
        Files.write(new File(this.songDir, "_Zed.mp3").toPath(), new byte[0]);
        My_Work_Activity activity = open();

        tap(activity, "_Anna.mp3", R.id.img_play_pause);
        MediaPlayer annaPlayer = activity.adapter.mediaPlayer;
        assertTrue(annaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(anna.getAbsolutePath()), shadowOf(annaPlayer).getDataSource());
        assertEquals(R.drawable.video_pause, icon(activity, "_Anna.mp3"));

        // Tapping a second song releases the first player, which is why annaPlayer is in the END
        // state. A new player is created for the second song, and the first row's icon goes back
        // to play.
        tap(activity, "_Bob.mp3", R.id.img_play_pause);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(annaPlayer).getState());
        assertEquals(DataSource.toDataSource(bob.getAbsolutePath()), shadowOf(activity.adapter.mediaPlayer).getDataSource());
        assertEquals(R.drawable.video_pause, icon(activity, "_Bob.mp3"));
        assertEquals(R.drawable.ic_play, icon(activity, "_Anna.mp3"));

        // Tapping the playing song again pauses it without replacing the player.
        tap(activity, "_Bob.mp3", R.id.img_play_pause);
        assertFalse(activity.adapter.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(activity, "_Bob.mp3"));

        // An empty file, as a failed download leaves, can't be played.
        tap(activity, "_Zed.mp3", R.id.img_play_pause);
        // After the failed prepare the icon stays on play. The next line shows that another song
        // still plays afterwards.
        assertFalse(activity.adapter.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(activity, "_Zed.mp3"));
        tap(activity, "_Anna.mp3", R.id.img_play_pause);
        assertTrue(activity.adapter.mediaPlayer.isPlaying());
    }

    @Test
    public void aRowInflatedDuringPlayKeepsTheOnePlayerAndAnEndedSongShowsPlay() throws Exception {
        song("_Anna.mp3");
        song("_Bob.mp3");
        My_Work_Activity activity = open();
        tap(activity, "_Anna.mp3", R.id.img_play_pause);
        Object playing = activity.adapter.mediaPlayer;

        // getView with a null convertView inflates a fresh row for position 1. The assertions
        // check that this reuses the adapter's one player and does not create another.
        View inflated = activity.adapter.getView(1, null, (ListView) activity.findViewById(R.id.gridview));
        assertNotSame(row(activity, "_Anna.mp3"), inflated);
        assertSame(playing, activity.adapter.mediaPlayer);
        // The visible row still controls the same player, so the tap pauses it.
        tap(activity, "_Anna.mp3", R.id.img_play_pause);
        assertFalse(activity.adapter.mediaPlayer.isPlaying());

        tap(activity, "_Anna.mp3", R.id.img_play_pause);
        // 31 seconds runs past the 30000 ms length registered in song, so playback completes and
        // the row shows play again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(activity.adapter.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(activity, "_Anna.mp3"));
    }

    @Test
    public void leavingReleasesThePlayerAndComingBackPlaysAgain() throws Exception {
        // As on a device, a released player refuses every call.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        song("_Anna.mp3");
        ActivityController<My_Work_Activity> controller = Robolectric.buildActivity(My_Work_Activity.class).setup();
        My_Work_Activity activity = controller.get();
        tap(activity, "_Anna.mp3", R.id.img_play_pause);
        // Back opens MainActivity over this one, which the user comes back to.
        activity.onBackPressed();
        // Pausing, stopping and coming back must leave the adapter able to create a working
        // player. Under ASSERT, a call on a released player would fail the test here.
        controller.pause().stop().restart().resume();
        tap(activity, "_Anna.mp3", R.id.img_play_pause);
        MediaPlayer playing = activity.adapter.mediaPlayer;
        assertTrue(playing.isPlaying());

        // The back icon is clicked before destroy. The assertion after destroy checks that the
        // playing player ended up released.
        activity.findViewById(R.id.iv_Back).performClick();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void deleteAsksThenRemovesTheSongOrKeepsIt() throws Exception {
        File anna = song("_Anna.mp3");
        My_Work_Activity activity = open();

        tap(activity, "_Anna.mp3", R.id.img_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog and leaves both the file and the adapter's count unchanged.
        dialog.findViewById(R.id.delete_no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(anna.exists());
        assertEquals(1, activity.adapter.getCount());

        tap(activity, "_Anna.mp3", R.id.img_delete);
        dialog = ShadowDialog.getLatestDialog();
        // Yes removes the file, drops the row from the adapter, and toasts.
        dialog.findViewById(R.id.delete_yes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(anna.exists());
        assertEquals(0, activity.adapter.getCount());
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheSongFileWithTheStoreLink() throws Exception {
        File anna = song("_Anna.mp3");
        My_Work_Activity activity = open();
        tap(activity, "_Anna.mp3", R.id.img_share);

        // Share goes through a chooser, so the SEND intent is read from its EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/mp3", share.getType());
        // The stream is a file URI for the song on disk.
        assertEquals(Uri.fromFile(anna), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Only the text's ending is fixed: the store link follows whatever text comes before it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=tellazo.birthdaysongmaker"));
    }
}
