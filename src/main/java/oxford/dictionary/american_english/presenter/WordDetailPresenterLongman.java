/*
 * Backs the Longman detail fragment with its own WordDetailInterator, the same interactor class
 * the general word detail presenter uses. The detail lookup uses the interactor's general
 * WordDetail call, and the favourite check and update are forwarded unchanged with the caller's
 * listener. Results reach the fragment view only when the caller invokes ResultWordDetail or
 * ResultCheckFavourite.
 */
package oxford.dictionary.american_english.presenter;

import android.content.Context;

import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.view.FragmentDetailLongmanView;

public class WordDetailPresenterLongman {
    private Context context;
    private FragmentDetailLongmanView wordDetailView;
    private WordDetailInterator wordDetailInterator;

    public WordDetailPresenterLongman(FragmentDetailLongmanView wordDetailView, Context context) {
        this.wordDetailView = wordDetailView;
        this.context = context;
        this.wordDetailInterator = new WordDetailInterator(context);
    }

    public void WordDetail(Word word, LoadCallBackListenerOut<Word> listener) {
        wordDetailInterator.WordDetail(word,listener);
    }

    public void ResultWordDetail(Word word) {
        wordDetailView.ResultDetail(word);
    }

    public void CheckFavourite(int word_id, LoadCallBackListenerOut<Boolean> listener) {
        // Favourite state is looked up by word_id alone, so the same word shows the same flag here
        // as in the other word detail presenters using this interactor class.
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
