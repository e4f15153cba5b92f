package oxford.dictionary.american_english.utils;

import java.io.File;

/**
 * Callbacks of DownloadTask, all on the UI thread. song_id is always 0.
 */
public interface DownloadTaskDelegate {
    void onStart(int idRequest, int song_id);

    void onUpdate(int idRequest, int song_id, int percent);

    void onSuccess(int idRequest, int song_id, File localFile);

    void onFailure(int idRequest, int song_id, String contentErr);
}
