/*
 * Sets a static self-reference in onCreate and builds the Volley queue on first use. From then on,
 * any code can queue requests through getInstance().addToRequestQueue.
 */
package oxford.dictionary.american_english.utils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application object: holds the instance and the app's single Volley request queue.
 */
public class App extends Application {
    public static final String TAG = App.class.getSimpleName();

    /**
     * Null until onCreate runs. getInstance is synchronized but only reads this field.
     */
    private static App mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built on the first call from the application context, so the queue is not tied to any
        // single screen.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request queued here shares TAG, so all of them can be cancelled together by that
        // tag.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
