/*
 * Backs the main screen with a MainInterator created from the given context, handling two
 * requests: a version check and a word search. Each request answers only the caller's listener;
 * the matching ResultCheckVersion and ResultSearchWord methods are what pass a value on to the
 * main view.
 */
package oxford.dictionary.american_english.presenter;

import android.content.Context;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.MainInterator;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.view.MainView;

public class MainPresenter {
    private Context context;
    private MainView mainView;
    private MainInterator mainInterator;

    public MainPresenter(MainView mainView, Context context) {
        this.mainView = mainView;
        this.context = context;
        this.mainInterator = new MainInterator(context);
    }

    public void CheckVersion(String version, LoadCallBackListenerOut<String> listener) {
        mainInterator.CheckVersion(version, listener);
    }

    public void SearchWord(String lang, String keyword, String filter, LoadCallBackListenerOut<ArrayList<Word>> listener) {
        mainInterator.SearchWord(lang,keyword,filter,listener);
    }

    public void ResultSearchWord(ArrayList<Word> arrayList) {
        mainView.ResultSearchWord(arrayList);
    }

    /**
     * The version string goes to the view's CheckVersion method, so on the view side the result
     * arrives under the request's name.
     */
    public void ResultCheckVersion(String version) {
        mainView.CheckVersion(version);
    }
}
