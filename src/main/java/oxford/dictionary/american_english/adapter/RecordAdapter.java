/*
 * Lists saved audio recordings with each one's name and creation time, and lets the user play,
 * share or remove one. Tapping a row plays its file through a single MediaPlayer held by the
 * adapter, so starting a new recording releases the one before. Share sends the file through a
 * system chooser. The remove tap is handed to the listener, while remove(Record) drops a given
 * record from the list and animates its row away.
 */
package oxford.dictionary.american_english.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.entity.Record;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<Record> list;
    private Listener listener;
    // The player of the last row tapped. A new tap releases it, so one recording plays at a time.
    private MediaPlayer mPlayer;

    public RecordAdapter(Context context, ArrayList<Record> list, Listener listener) {
        this.context = context;
        // Keeps the caller's list itself, so remove(Record) also changes the caller's list.
        this.list = list;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_record, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final Record record = list.get(position);
        holder.tvTitle.setText(record.getName());
        // Stored creation times use the pattern yyyy-MM-dd HH:mm:ss and are shown as HH:mm
        // yyyy/MM/dd, with the time first.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm yyyy/MM/dd");
        try {
            Date oldDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(record.getCreated());
            String strDate = dateFormat.format(oldDate);
            holder.tvCreated.setText(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The play-time text is hidden on every row.
        holder.tvTimePlay.setVisibility(View.GONE);
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the path as a file Uri in EXTRA_STREAM with a generic audio type, and lets
                // the user pick the target app from a chooser.
                File audio = new File(record.getPath());
                Intent share = new Intent(Intent.ACTION_SEND).setType("audio/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audio));
                context.startActivity(Intent.createChooser(share, "Share to"));
            }
        });
        holder.ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is left to the listener; the position passed is the one this row was
                // bound at.
                listener.click_remove(record, position);
            }
        });
        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f = new File(record.getPath());
                // A missing file shows a toast and leaves any recording that is already playing
                // running.
                if (f.exists()) {
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    mPlayer = new MediaPlayer();
                    try {
                        mPlayer.setDataSource(record.getPath());
                        // prepare() runs synchronously before start(). If either throws
                        // IOException, the new player is released and the same not-found toast is
                        // shown.
                        mPlayer.prepare();
                        mPlayer.start();

                    } catch (IOException e) {
                        e.printStackTrace();
                        mPlayer.release();
                        Toast.makeText(context, "File does not exist", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "File does not exist", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void remove(Record record) {
        // The record must be in the list: indexOf compares with equals, and the -1 it returns for
        // a missing record makes list.remove throw.
        int currPosition = list.indexOf(record);
        list.remove(currPosition);
        // Notifies only the removed position, so the removal can animate without rebinding every
        // row.
        notifyItemRemoved(currPosition);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvCreated, tvTimePlay;
        public ImageView ivRemove, ivPlay, ivShare;
        public RelativeLayout rlItem;

        public MyViewHolder(View view) {
            super(view);
            rlItem = view.findViewById(R.id.rlItem);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvCreated = view.findViewById(R.id.tvCreated);
            ivRemove = view.findViewById(R.id.ivRemove);
            ivPlay = view.findViewById(R.id.ivPlay);
            ivShare = view.findViewById(R.id.ivShare);
            tvTimePlay = view.findViewById(R.id.tvTimePlay);
        }
    }

    public abstract static class Listener {
        public abstract void click_remove(Record record, int position);
    }
}
