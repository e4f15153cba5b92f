/*
 * Keeps two single-row counter records in the local SQLite database, one in the ads table and one
 * in the hits table. Each public method builds its own DatabaseHelper with a listener whose
 * callbacks do nothing, then opens a writable database. Each method then reads or writes only the
 * first row. When that row is missing, OpenApp, AddHitsAds and GetAds insert a row with id 1 and
 * fixed starting values, so later calls take the update path. DisableAds passes its Ads straight
 * to the helper.
 */
package oxford.dictionary.american_english.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Ads;
import oxford.dictionary.american_english.model.entity.Hits;

public class AdsInterator {
    private Context context;

    public AdsInterator(Context context) {
        this.context = context;
    }

    public void OpenApp() {
        CapNhatMoAppVaoAds();
    }

    /**
     * If a row exists, open_app goes up by one, and open_video and open_banner_footer are forced
     * to 1 whatever they held. For example, stored 7,4,0,0 is written back as 7,5,1,1. If the
     * table is empty, it inserts id 1 with every counter at 1.
     */
    private void CapNhatMoAppVaoAds() {
        DatabaseHelper repo = new DatabaseHelper(context, new DatabaseHelper.DatabaseHelperListener() {
            @Override
            public void startcopy() {
            }

            @Override
            public void copying(int percent) {

            }

            @Override
            public void finished() {
            }
        });
        // A new helper is built on every call here, not the shared getInstance used by other
        // interactors in this package.
        SQLiteDatabase db = repo.getWritableDatabase();
        String query = "SELECT id,open_app,open_video,open_banner_footer FROM ads LIMIT 1";
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst() && c.getCount() != 0) {
            // Columns are read as strings and parsed, so a null or non-numeric value throws
            // NumberFormatException.
            int id = Integer.parseInt(c.getString(0));
            int open_app = Integer.parseInt(c.getString(1));

            open_app = open_app + 1;
            int open_video = 1;
            int open_banner_footer = 1;
            Ads ads = new Ads(id, open_app, open_video, open_banner_footer);
            repo.UpdateFirstAds(ads);

        } else {
            Ads ads = new Ads();
            ads.setId(1);
            ads.setOpen_app(1);
            ads.setOpen_video(1);
            ads.setOpen_banner_footer(1);
            repo.AddFirstAds(ads);
        }
        c.close();
    }

    /**
     * When type is "video", only video goes up. When it is "post", only post goes up. Any other
     * type writes the row back unchanged but still reports it. For example, 3 videos and 7 posts
     * with "post" becomes 3,8. An empty table gets id 1 with both counts at 1, whatever the type.
     * A null type throws at equals. The listener is called synchronously, before the cursor is
     * closed.
     */
    public void AddHitsAds(String type, LoadCallBackListenerOut<Hits> listenerOut) {
        DatabaseHelper repo = new DatabaseHelper(context, new DatabaseHelper.DatabaseHelperListener() {
            @Override
            public void startcopy() {
            }

            @Override
            public void copying(int percent) {

            }

            @Override
            public void finished() {
            }
        });
        SQLiteDatabase db = repo.getWritableDatabase();
        String query = "SELECT id,video,post FROM hits LIMIT 1";
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst() && c.getCount() != 0) {
            int id = Integer.parseInt(c.getString(0));
            int video = Integer.parseInt(c.getString(1));
            int post = Integer.parseInt(c.getString(2));

            if (type.equals("video")) {
                video = video + 1;
            } else if (type.equals("post")) {
                post = post + 1;
            }
            Hits hits = new Hits(id, video, post);
            repo.UpdateFirstHits(hits);
            listenerOut.onSuccess(hits);

        } else {
            Hits hits = new Hits();
            hits.setId(1);
            hits.setVideo(1);
            hits.setPost(1);
            repo.AddFirstHits(hits);
            listenerOut.onSuccess(hits);
        }
        c.close();
    }

    /**
     * Reads the ads row without changing it. The defaults used when no row exists differ from
     * OpenApp's: open_app 1, and open_video and open_banner_footer 0. That default row is inserted
     * and also returned.
     */
    public Ads GetAds() {
        DatabaseHelper repo = new DatabaseHelper(context, new DatabaseHelper.DatabaseHelperListener() {
            @Override
            public void startcopy() {
            }

            @Override
            public void copying(int percent) {

            }

            @Override
            public void finished() {
            }
        });
        SQLiteDatabase db = repo.getWritableDatabase();

        Ads ads;
        String query = "SELECT id,open_app,open_video,open_banner_footer FROM ads LIMIT 1";
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst() && c.getCount() != 0) {
            int id = Integer.parseInt(c.getString(0));
            int open_app = Integer.parseInt(c.getString(1));
            int open_video = Integer.parseInt(c.getString(2));
            int open_banner_footer = Integer.parseInt(c.getString(3));
            ads = new Ads(id, open_app, open_video, open_banner_footer);

        } else {
            ads = new Ads();
            ads.setId(1);
            ads.setOpen_app(1);
            ads.setOpen_video(0);
            ads.setOpen_banner_footer(0);
            repo.AddFirstAds(ads);
        }
        c.close();
        return ads;
    }

    /**
     * Opens a writable database before handing the Ads to UpdateDisableAds. Which columns change
     * is decided in that helper method.
     */
    public void DisableAds(Ads ads) {
        DatabaseHelper repo = new DatabaseHelper(context, new DatabaseHelper.DatabaseHelperListener() {
            @Override
            public void startcopy() {
            }

            @Override
            public void copying(int percent) {

            }

            @Override
            public void finished() {
            }
        });
        SQLiteDatabase db = repo.getWritableDatabase();
        repo.UpdateDisableAds(ads);
    }
}
