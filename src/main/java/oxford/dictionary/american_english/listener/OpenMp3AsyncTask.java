package oxford.dictionary.american_english.listener;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.Toast;

import oxford.dictionary.american_english.R;

/**
 * Prepares one MediaPlayer off the UI thread, then starts it on the UI thread. Each instance plays
 * a single url once and releases its player when playback ends or preparing fails.
 */
public class OpenMp3AsyncTask extends AsyncTask<String, Void, String> {
    String type, url;
    Context context;
    MediaPlayer player = new MediaPlayer();

    Mp3AsyncTaskListener listener;

    public OpenMp3AsyncTask(Context context, String url, String type, Mp3AsyncTaskListener listener) {
        this.context = context;
        this.url = url;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.Start();
        // Registered before preparing, so PlayDone fires when playback reaches its end.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.PlayDone();
                mp.release();
            }
        });
    }
    @Override
    protected String doInBackground(String... params) {
        try {
            // Type "asset" reads url as a path inside the app's assets. Any other type hands url
            // to the player directly.
            if (type.equals("asset")) {
                // An asset can sit inside a larger file, so the offset and length select just this
                // entry.
                AssetFileDescriptor descriptor = context.getAssets().openFd(url);
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                player.prepare();
            } else {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(url);
                player.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error is handed to onPostExecute, which then doesn't start the player.
            return e.toString();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);
        if (error != null) {
            // Preparing failed: the user is asked to try again, and Success and PlayDone put the
            // caller's speaker back as after a finished play.
            player.release();
            Toast.makeText(context, context.getString(R.string.again), Toast.LENGTH_SHORT).show();
            listener.Success();
            listener.PlayDone();
            return;
        }
        if (player.isPlaying()) {
            player.stop();
        }

        player.start();
        listener.Success();

    }

    /**
     * Start runs before loading, Success runs after start(), and PlayDone runs when playback
     * completes.
     */
    public static abstract class Mp3AsyncTaskListener {
        public abstract void Start();

        public abstract void PlayDone();

        public abstract void Success();

    }
}
