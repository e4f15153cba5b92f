/*
 * Sends collocation searches to a CollocationsInterator created from the given context and hands
 * result lists to the fragment view. SearchWord passes lang, keyword and filter through unchanged
 * and reports only to the caller's listener; ResultSearchWord is the separate step that puts a
 * list on screen, so a list reaches the view only if the caller forwards it.
 */
package oxford.dictionary.american_english.presenter;

import android.content.Context;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.CollocationsInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.entity.Collocations;
import oxford.dictionary.american_english.view.FragmentCollocationsView;

public class CollocationsPresenter {
    private Context context;
    private FragmentCollocationsView fragmentCollocationsView;
    private CollocationsInterator collocationsInterator;

    public CollocationsPresenter(FragmentCollocationsView fragmentCollocationsView, Context context) {
        this.fragmentCollocationsView = fragmentCollocationsView;
        this.context = context;
        this.collocationsInterator = new CollocationsInterator(context);
    }

    public void SearchWord(String lang, String keyword, String filter, LoadCallBackListenerOut<ArrayList<Collocations>> listener) {
        collocationsInterator.SearchWord(lang,keyword,filter, listener);
    }

    public void ResultSearchWord(ArrayList<Collocations> arrayList) {
        fragmentCollocationsView.ResultSearchWord(arrayList);
    }
}
