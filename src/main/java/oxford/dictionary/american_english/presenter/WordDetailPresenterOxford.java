/*
 * Backs the Oxford detail fragment with its own WordDetailInterator. It differs from the general
 * and Longman presenters in one place: its WordDetail calls the interactor's WordDetailOxford
 * lookup rather than WordDetail. The favourite check and update are forwarded unchanged, and
 * values reach the fragment view only when the caller invokes the matching Result method.
 */
package oxford.dictionary.american_english.presenter;

import android.content.Context;

import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.view.FragmentDetailOxfordView;

public class WordDetailPresenterOxford {
    private Context context;
    private FragmentDetailOxfordView wordDetailView;
    private WordDetailInterator wordDetailInterator;

    public WordDetailPresenterOxford(FragmentDetailOxfordView wordDetailView, Context context) {
        this.wordDetailView = wordDetailView;
        this.context = context;
        this.wordDetailInterator = new WordDetailInterator(context);
    }

    public void WordDetail(Word word, LoadCallBackListenerOut<Word> listener) {
        // The public name stays WordDetail, so callers cannot tell from the call that it reaches
        // the Oxford-specific lookup.
        wordDetailInterator.WordDetailOxford(word,listener);
    }

    public void ResultWordDetail(Word word) {
        wordDetailView.ResultDetail(word);
    }

    public void CheckFavourite(int word_id, LoadCallBackListenerOut<Boolean> listener) {
        wordDetailInterator.CheckFavourite(word_id,listener);
    }

    public void ResultCheckFavourite(Boolean check) {
        wordDetailView.ResultCheckFavourite(check);
    }

    /**
     * Only word_id, status and the listener are handed to the interactor.
     */
    public void SetFavourite(String lang, int word_id, int status, LoadCallBackListenerOut<Boolean> listener) {
        wordDetailInterator.SetFavourite(word_id, status,listener);
    }
}
