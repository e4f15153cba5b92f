/*
 * Runs one HTTP download through AsyncTask's fixed order: onPreExecute, doInBackground, then
 * onProgressUpdate calls, then onPostExecute. Only doInBackground runs off the UI thread. The URL
 * is the first argument to execute. idRequest is passed back in every delegate call, so one
 * delegate can tell several downloads apart. The error field is set in the background before each
 * null return and read in onPostExecute.
 */
package oxford.dictionary.american_english.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file from the given url to external storage "/oxford.dict/" + fileName, or to the
 * app files folder "/oxford.dict/" when external storage can't be written, the two folders the
 * screens look in. Reports start, progress (percent), success and failure to the delegate.
 */
public class DownloadTask extends AsyncTask<String, Integer, File> {
    Context context;
    int idRequest;
    String fileName;
    DownloadTaskDelegate delegate;
    String error = "";

    public DownloadTask(Context context, int idRequest, String fileName, DownloadTaskDelegate delegate) {
        this.context = context;
        this.idRequest = idRequest;
        this.fileName = fileName;
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        delegate.onStart(idRequest, 0);
    }

    @Override
    protected File doInBackground(String... params) {
        File file = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + fileName);
        File dir = file.getParentFile();
        // Switches to internal storage when the external folder neither exists nor can be created,
        // or exists but is not writable.
        if (!(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
            file = new File(context.getFilesDir().getAbsolutePath() + "/oxford.dict/" + fileName);
            file.getParentFile().mkdirs();
        }
        HttpURLConnection connection = null;
        boolean writing = false;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.connect();
            // A non-200 answer ends the task before any file is opened, e.g. a 404 gives the error
            // text "HTTP 404".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = "HTTP " + connection.getResponseCode();
                return null;
            }
            // This is -1 when the server sends no length, and then the loop publishes no progress.
            int length = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            // Marks that the output file was opened, so the catch deletes a partial file only
            // after this point.
            writing = true;
            byte[] buffer = new byte[4096];
            long total = 0;
            int last = -1;
            int count;
            try {
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    total += count;
                    if (length > 0) {
                        // The long product avoids int overflow for files over about 21 MB; e.g.
                        // 2048 of 8192 bytes gives 25.
                        int percent = (int) (total * 100 / length);
                        // Publishes only when the percent changes, so a download fires at most
                        // about 101 updates rather than one per 4 KB block.
                        if (percent != last) {
                            last = percent;
                            publishProgress(percent);
                        }
                    }
                }
            } finally {
                output.close();
                input.close();
            }
            // Ensures a final 100 is always published, including when the length was unknown and
            // last stayed -1.
            if (last != 100) {
                publishProgress(100);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null message into the text "null" rather than passing null.
            error = String.valueOf(e.getMessage());
            if (writing) {
                file.delete();
            }
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        delegate.onUpdate(idRequest, 0, values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        // A null result is the failure signal, and error then holds the reason.
        if (file != null) {
            delegate.onSuccess(idRequest, 0, file);
        } else {
            delegate.onFailure(idRequest, 0, error);
        }
    }
}
