/*
 * Sends thesaurus searches to a ThesaurusInterator created from the given context and forwards
 * result lists to the thesaurus fragment view. SearchWord reports only to the caller's listener; a
 * list appears on screen only when the caller passes it to ResultSearchWord.
 */
package oxford.dictionary.american_english.presenter;

import android.content.Context;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.ThesaurusInterator;
import oxford.dictionary.american_english.model.entity.Thesaurus;
import oxford.dictionary.american_english.view.FragmentThesaurusView;

public class ThesaurusPresenter {
    private Context context;
    private FragmentThesaurusView fragmentThesaurusView;
    private ThesaurusInterator thesaurusInterator;

    public ThesaurusPresenter(FragmentThesaurusView fragmentThesaurusView, Context context) {
        this.fragmentThesaurusView = fragmentThesaurusView;
        this.context = context;
        this.thesaurusInterator = new ThesaurusInterator(context);
    }

    public void SearchWord(String lang, String keyword, String filter, LoadCallBackListenerOut<ArrayList<Thesaurus>> listener) {
        thesaurusInterator.SearchWord(lang,keyword,filter, listener);
    }

    public void ResultSearchWord(ArrayList<Thesaurus> arrayList) {
        fragmentThesaurusView.ResultSearchWord(arrayList);
    }

}
