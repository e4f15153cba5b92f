/*
 * Shows the progress bar, then starts a LoadPictureTask on the IMG URL. The task's onPostExecute
 * runs back on the UI thread; it hides the bar and sets the bitmap only if one arrived. Only the
 * close view is registered for clicks, and clicking it finishes the activity.
 */
package oxford.dictionary.american_english.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.entity.Collocations;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.utils.MyActivity;

/**
 * Shows the picture at extra "IMG" full screen. Extra "WORD" may be a Word, a Collocations or
 * null; its word is the title when there is one.
 */
public class WordDetailPictureActivity extends MyActivity implements View.OnClickListener {
    TextView ivClose, tvWord;
    ImageView ivPicture;
    ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail_picture);
        ivClose = findViewById(R.id.ivClose);
        tvWord = findViewById(R.id.tvWord);
        ivPicture = findViewById(R.id.ivPicture);
        progressBar = findViewById(R.id.progressBar);
        ivClose.setOnClickListener(this);

        Serializable word = getIntent().getSerializableExtra("WORD");
        // instanceof is false for null, so a missing WORD leaves the title as the layout sets it.
        if (word instanceof Word) {
            tvWord.setText(((Word) word).getWord());
        } else if (word instanceof Collocations) {
            tvWord.setText(((Collocations) word).getWord());
        }

        String img = getIntent().getStringExtra("IMG");
        progressBar.setVisibility(View.VISIBLE);
        // A null IMG makes new URL throw inside doInBackground; the catch turns that into null, so
        // the screen just shows no picture.
        new LoadPictureTask().execute(img);
    }

    /**
     * Downloads and decodes the picture off the UI thread. Any failure gives null, and the
     * picture stays empty.
     */
    private class LoadPictureTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                connection.connect();
                // A non-200 answer gives null without any exception.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return null;
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, which is handled like any
                // other failure.
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // This runs on all three exits: success, non-200 and exception.
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bar is hidden whether or not a bitmap arrived.
            progressBar.setVisibility(View.GONE);
            if (bitmap != null)
                ivPicture.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                finish();
                break;
        }
    }
}
