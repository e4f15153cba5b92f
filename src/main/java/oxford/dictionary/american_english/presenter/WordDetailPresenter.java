/*
 * Links the general word detail view to a WordDetailInterator created from the given context,
 * forwarding the detail lookup, the favourite check and the favourite update with the caller's
 * listener. The view is updated only through ResultWordDetail and ResultCheckFavourite, which the
 * caller invokes. Each presenter builds its own interactor, so none is shared with the Longman or
 * Oxford detail presenters.
 */
package oxford.dictionary.american_english.presenter;

import android.content.Context;

import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.view.WordDetailView;

public class WordDetailPresenter {
    private Context context;
    private WordDetailView wordDetailView;
    private WordDetailInterator wordDetailInterator;

    public WordDetailPresenter(WordDetailView wordDetailView, Context context) {
        this.wordDetailView = wordDetailView;
        this.context = context;
        this.wordDetailInterator = new WordDetailInterator(context);
    }

    /**
     * Uses the interactor's general WordDetail lookup, the same one the Longman presenter uses;
     * the Oxford presenter calls a different one.
     */
    public void WordDetail(Word word, LoadCallBackListenerOut<Word> listener) {
        wordDetailInterator.WordDetail(word,listener);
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
     * Only word_id, status and the listener reach the interactor.
     */
    public void SetFavourite(String lang, int word_id, int status, LoadCallBackListenerOut<Boolean> listener) {
        wordDetailInterator.SetFavourite(word_id, status,listener);
    }
}
