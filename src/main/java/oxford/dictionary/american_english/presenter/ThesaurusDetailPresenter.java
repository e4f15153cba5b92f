/*
 * Links a thesaurus detail view to a ThesaurusDetailInterator built from the given context,
 * forwarding the detail lookup and the favourite check and update with the caller's listener.
 * Unlike the other detail presenters, the lookup takes one Thesaurus entry and yields a list of
 * ThesaurusWord items, which ResultThesaurusWordDetail hands to the view as a whole. The presenter
 * never joins a listener to a Result method itself.
 */
package oxford.dictionary.american_english.presenter;

import android.content.Context;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.ThesaurusDetailInterator;
import oxford.dictionary.american_english.model.entity.Thesaurus;
import oxford.dictionary.american_english.model.entity.ThesaurusWord;
import oxford.dictionary.american_english.view.ThesaurusDetailView;

public class ThesaurusDetailPresenter {
    private Context context;
    private ThesaurusDetailView thesaurusDetailView;
    private ThesaurusDetailInterator thesaurusDetailInterator;

    public ThesaurusDetailPresenter(ThesaurusDetailView thesaurusDetailView, Context context) {
        this.thesaurusDetailView = thesaurusDetailView;
        this.context = context;
        this.thesaurusDetailInterator = new ThesaurusDetailInterator(context);
    }

    /**
     * The listener receives the whole list for this entry, not a single filled-in entry as the
     * word and culture presenters do.
     */
    public void ThesaurusWordDetail(Thesaurus word, LoadCallBackListenerOut<ArrayList<ThesaurusWord>> listener) {
        thesaurusDetailInterator.ThesaurusWordDetail(word, listener);
    }

    public void ResultThesaurusWordDetail(ArrayList<ThesaurusWord> word) {
        thesaurusDetailView.ResultThesaurusWordDetail(word);
    }

    public void CheckFavourite(int word_id, LoadCallBackListenerOut<Boolean> listener) {
        thesaurusDetailInterator.CheckFavourite(word_id, listener);
    }

    public void ResultCheckFavourite(Boolean check) {
        thesaurusDetailView.ResultCheckFavourite(check);
    }

    public void SetFavourite(int word_id, int status, LoadCallBackListenerOut<Boolean> listener) {
        thesaurusDetailInterator.SetFavourite(word_id, status, listener);
    }
}
