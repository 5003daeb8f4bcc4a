/*
 * Shows saved songs as list rows, each with a title, a play/pause toggle, a delete button and a
 * share button, and plays them through one MediaPlayer that all rows share. Rows read titles and
 * filePaths by the same index, and playingPosition records which row's file was last started. A
 * play tap saves the position, asks the list to redraw and hands the path to playAudio, which
 * swaps in a new player. The completion callback redraws again so the finished row shows play.
 * Deleting goes through deleteCreation, which drops the entry from the lists, removes the file and
 * refreshes.
 */
package tellazo.birthdaysongmaker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class CreationListAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    Context context;
    /**
     * Read by the same index as filePaths, so it needs an entry for every row the adapter shows.
     */
    List<String> titles;
    List<String> filePaths;
    /**
     * Index of the row whose file was last started; getView shows the pause icon only on this row,
     * and only while the player is playing.
     */
    private int playingPosition;
    /**
     * Null until the first row is inflated; playAudio and the click handlers rely on getView
     * having created it.
     */
    public MediaPlayer mediaPlayer;

    /**
     * filePaths backs the ArrayAdapter row count.
     */
    public CreationListAdapter(Context context, int resource, List<String> filePaths, List<String> titles) {
        super(context, resource, filePaths);
        this.context = context;
        this.filePaths = filePaths;
        this.titles = titles;
        inflater = LayoutInflater.from(context);
    }

    private Uri toFileUri(String fileName) {
        return Uri.parse("file://" + fileName);
    }

    /**
     * Routes ArrayAdapter's remove through deleteCreation so the file on disk goes too; a
     * non-String argument throws ClassCastException at the cast.
     */
    @Override
    public void remove(Object obj) {
        deleteCreation((String) obj);
    }

    /**
     * List.remove(Object) drops only the first entry equal to str and leaves a list unchanged when
     * str is absent, so each call changes only the lists that hold that exact string.
     */
    public void deleteCreation(String str) {
        this.filePaths.remove(str);
        this.titles.remove(str);
        new File(str).delete();
        notifyDataSetChanged();
    }

    /**
     * Needs a non-null mediaPlayer; each call discards the current player, so starting a new song
     * cuts off the one before.
     */
    public void playAudio(String str) {
        this.mediaPlayer.reset();
        // The old player is released and replaced by a newly created one.
        this.mediaPlayer.release();
        this.mediaPlayer = MediaPlayer.create(this.context, Uri.parse(str));
        // A file that can't be played, such as the empty one a failed download leaves, gives no
        // player: an idle one takes its place and nothing plays.
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
            return;
        }
        this.mediaPlayer.start();
        // When the song ends isPlaying turns false, so the redraw puts the play icon back on the
        // row that played.
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                CreationListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // No recycled row: inflate the layout and cache its views in a ViewHolder stored as the
        // view's tag.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.list_item_mycreation, viewGroup, false);
            viewHolder = new ViewHolder();
            // The first inflated row creates the adapter's one player; later rows share it.
            if (this.mediaPlayer == null) {
                this.mediaPlayer = new MediaPlayer();
            }
            viewHolder.titleText = (TextView) view.findViewById(R.id.txt_title_name);
            viewHolder.equalizerImage = (ImageView) view.findViewById(R.id.eq_image);
            viewHolder.deleteButton = (ImageView) view.findViewById(R.id.img_delete);
            viewHolder.shareButton = (ImageView) view.findViewById(R.id.img_share);
            viewHolder.playPauseButton = (ImageView) view.findViewById(R.id.img_play_pause);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.titleText.setText(this.titles.get(i));
        // Every row's icon is set each time: pause for the row that plays, play for the others.
        if (this.mediaPlayer.isPlaying() && i == this.playingPosition) {
            viewHolder.playPauseButton.setImageResource(R.drawable.video_pause);
        } else {
            viewHolder.playPauseButton.setImageResource(R.drawable.ic_play);
        }
        // Three cases: nothing playing starts row i; another row playing switches to row i; row i
        // itself playing stops it. E.g. row 2 plays and row 0 is tapped: playingPosition becomes
        // 0, the redraw clears row 2's pause icon, and playAudio replaces the player with one for
        // row 0's file.
        viewHolder.playPauseButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CreationListAdapter.this.mediaPlayer.isPlaying()) {
                    CreationListAdapter.this.playingPosition = i;
                    CreationListAdapter.this.notifyDataSetChanged();
                    CreationListAdapter.this.playAudio(CreationListAdapter.this.filePaths.get(i));
                    // This row's icon is set directly here instead of waiting for the redraw.
                    viewHolder.playPauseButton.setImageResource(R.drawable.video_pause);
                } else if (i != CreationListAdapter.this.playingPosition) {
                    CreationListAdapter.this.playingPosition = i;
                    CreationListAdapter.this.notifyDataSetChanged();
                    CreationListAdapter.this.playAudio(CreationListAdapter.this.filePaths.get(i));
                } else {
                    CreationListAdapter.this.playingPosition = i;
                    // After stop() isPlaying is false, so the next tap takes the first branch,
                    // where playAudio replaces this player with a fresh one.
                    CreationListAdapter.this.mediaPlayer.stop();
                    viewHolder.playPauseButton.setImageResource(R.drawable.ic_play);
                }
                viewHolder.titleText.setTextColor(Color.parseColor("#000000"));
            }
        });
        viewHolder.deleteButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(CreationListAdapter.this.context, android.R.style.Theme_Translucent);
                // The feature must be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.delete_confirmation);
                // A transparent window lets only the layout's own background show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                ((TextView) dialog.findViewById(R.id.delete_yes)).setOnClickListener( new View.OnClickListener() {
                    @Override
                    @SuppressLint({"WrongConstant"})
                    public void onClick(View view) {
                        // Confirming removes row i's path and title through deleteCreation, then
                        // shows a toast and closes the dialog.
                        CreationListAdapter.this.deleteCreation(CreationListAdapter.this.filePaths.get(i));
                        CreationListAdapter.this.deleteCreation(CreationListAdapter.this.titles.get(i));
                        CreationListAdapter.this.notifyDataSetChanged();
                        Toast.makeText(CreationListAdapter.this.context, "Deleted.", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                ((TextView) dialog.findViewById(R.id.delete_no)).setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        viewHolder.shareButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers the song file as an audio/mp3 stream through a chooser, with text naming
                // the app and a store link built from this app's package name.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("audio/mp3");
                intent.putExtra("android.intent.extra.TEXT", CreationListAdapter.this.context.getResources().getString(R.string.app_name) + " Created By : https://play.google.com/store/apps/details?id=" + CreationListAdapter.this.context.getPackageName());
                intent.putExtra("android.intent.extra.STREAM", CreationListAdapter.this.toFileUri(CreationListAdapter.this.filePaths.get(i)));
                CreationListAdapter.this.context.startActivity(Intent.createChooser(intent, "Share audio File"));
            }
        });
        return view;
    }

    /**
     * Holds one row's views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView deleteButton;
        ImageView equalizerImage;
        ImageView playPauseButton;
        ImageView shareButton;
        TextView titleText;

        ViewHolder() {
        }
    }
}
