/*
 * Lists topics in a WebView. TopicInterator's results are turned into an HTML list inside a fixed
 * header and footer, and the page loads from a local asset base URL. A WebViewClient catches every
 * link tap: /topic/<code> looks up the topic and opens WordDetailActivity, and /all/<code> opens
 * TopicWordActivity. The top bar and status bar take the theme color stored in Session.
 */
package oxford.dictionary.american_english.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.TopicInterator;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.entity.Topic;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.utils.MyActivity;
import oxford.dictionary.american_english.utils.Session;

public class TopicActivity extends MyActivity implements View.OnClickListener {
    TopicInterator topicInterator = null;

    ImageView ivClose;
    RelativeLayout rlWrapper, rlTopBar, rlContent;
    WebView webviewTopic;

    WordDetailInterator wordDetailInterator;

    WebSettings wsettings;
    ProgressBar progressBarTopic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        InitId();
        SetColorStatusBar();
        topicInterator = new TopicInterator(this);
        wordDetailInterator = new WordDetailInterator(this);
        LoadTopic();
    }

    private void InitId() {
        rlTopBar = findViewById(R.id.rlTopBar);
        ivClose = findViewById(R.id.ivClose);
        rlWrapper = findViewById(R.id.rlWrapper);
        rlContent = findViewById(R.id.rlContent);

        webviewTopic = findViewById(R.id.webviewTopic);
        progressBarTopic = findViewById(R.id.progressBarTopic);

        ivClose.setOnClickListener(this);
    }

    /**
     * Paints the status bar on API 21 and above and the top bar on every version with the stored
     * theme color; unlike the settings screen, there are no swatches to update.
     */
    private void SetColorStatusBar() {

        String color = Session.getColorTheme(TopicActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
        rlTopBar.setBackgroundColor(Color.parseColor(color));
    }

    private void LoadTopic() {
        progressBarTopic.setVisibility(View.VISIBLE);
        webviewTopic.setVisibility(View.GONE);

        webviewTopic.setVisibility(View.GONE);
        wsettings = webviewTopic.getSettings();
        // Text zoom is the percentage stored in Session, so the page follows the app's content
        // size setting.
        wsettings.setTextZoom(Session.getSizeContent(TopicActivity.this));
        webviewTopic.getSettings().setUseWideViewPort(true);
        wsettings.setJavaScriptEnabled(true);
        webviewTopic.getSettings().setDomStorageEnabled(true);
        webviewTopic.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        final String header = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\t<title></title>\n" +
                "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                "    \n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                "   \n" +
                "    <link href=\"html/css/topic.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  class=\"entry_content\">";
        final String footer = "</div>\n" +
                "    \n" +
                "</body>\n" +
                "</html>";
        // A one-element array lets the anonymous callback append to a string declared in this
        // method, since a captured local must be effectively final.
        final String[] str_topic = {""};
        topicInterator.GetListAllTopic(new LoadCallBackListenerOut<ArrayList<Topic>>() {
            @Override
            public void onSuccess(ArrayList<Topic> object) {


                str_topic[0] += "<ul class=\"to2\">\n";
                for (int i = 0; i < object.size(); i++) {
                    str_topic[0] += "<li><a class=\"one\"  href=\"/topic/" + object.get(i).getCode() + "\">" + object.get(i).getWord() + "</a> - <a href=\"/all/" + object.get(i).getCode() + "\" class=\"two\">view all word</a></li>";
                }
                str_topic[0] += "</ul>";

            }

            @Override
            public void onErrorNoNetwork(ArrayList<Topic> object) {

            }
        });

        // Holds whatever onSuccess appended by the time GetListAllTopic returns; onErrorNoNetwork
        // appends nothing, so the list is then empty.
        String content = str_topic[0];


        // File access lets the page load the asset stylesheet named in the header.
        webviewTopic.getSettings().setAllowFileAccess(true);
        webviewTopic.loadDataWithBaseURL("file:///android_asset/html", header + content + footer, "text/html", "utf-8", null);

        webviewTopic.setVisibility(View.VISIBLE);
        progressBarTopic.setVisibility(View.GONE);


        webviewTopic.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {

                try {

                    URL url = new URL(urlString);


                    if (url.getPath().startsWith("/topic/")) {

                        // Removing the prefix leaves the code, so "/topic/c1" gives "c1".
                        String code = url.getPath().replace("/topic/", "");

                        wordDetailInterator.GetOneTopic(code, new LoadCallBackListenerOut<Topic>() {
                            @Override
                            public void onSuccess(Topic object) {

                                if (object != null) {

                                    // WordDetailActivity receives a one-element list holding a new
                                    // empty Word, index 0 and type "topic", with the looked-up
                                    // Topic under "topic".
                                    ArrayList<Word> lists = new ArrayList<Word>();
                                    Word word = new Word();
                                    lists.add(word);
                                    Intent intent = new Intent(TopicActivity.this, WordDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("objects", lists);
                                    bundle.putSerializable("topic", object);
                                    bundle.putInt("index", 0);
                                    bundle.putString("type", "topic");
                                    intent.putExtra("WORD", bundle);
                                    startActivity(intent);
                                } else {
                                    // A lookup that returns null shows "Empty" instead of opening
                                    // a screen.
                                    Toast.makeText(TopicActivity.this, "Empty", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onErrorNoNetwork(Topic object) {

                            }
                        });


                        return true;
                    } else if (url.getPath().startsWith("/all/")) {
                        // Same prefix removal; "/all/c1" gives "c1", and the Topic found is passed
                        // whole under "TOPIC".
                        String code = url.getPath().replace("/all/", "");


                        wordDetailInterator.GetOneTopic(code, new LoadCallBackListenerOut<Topic>() {
                            @Override
                            public void onSuccess(Topic object) {
                                if (object != null) {
                                    Intent intent = new Intent(TopicActivity.this, TopicWordActivity.class);
                                    intent.putExtra("TOPIC", object);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(TopicActivity.this, "Empty", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onErrorNoNetwork(Topic object) {

                            }
                        });


                        return true;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {


            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {
            finish();
        }
    }
}
