/*
 * Links a collocation detail view to a CollocationsDetailInterator built from the given context:
 * requests for the entry, for its favourite flag and for changing that flag go straight to the
 * interactor. Results come back only through the listener the caller supplies; the presenter never
 * connects that listener to ResultWordDetail or ResultCheckFavourite, so the caller decides
 * whether a value reaches the view. SetFavourite has no matching Result method.
 */
package oxford.dictionary.american_english.presenter;

import android.content.Context;

import oxford.dictionary.american_english.model.CollocationsDetailInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.entity.Collocations;
import oxford.dictionary.american_english.view.CollocationsDetailView;

public class CollocationsDetailPresenter {
    private Context context;
    private CollocationsDetailView collocationsDetailView;
    private CollocationsDetailInterator collocationsDetailInterator;

    public CollocationsDetailPresenter(CollocationsDetailView collocationsDetailView, Context context) {
        this.collocationsDetailView = collocationsDetailView;
        this.context = context;
        this.collocationsDetailInterator = new CollocationsDetailInterator(context);
    }

    public void WordDetail(Collocations word, LoadCallBackListenerOut<Collocations> listener) {
        collocationsDetailInterator.WordDetail(word, listener);
    }

    public void ResultWordDetail(Collocations word) {
        collocationsDetailView.ResultDetail(word);
    }

    public void CheckFavourite(int word_id, LoadCallBackListenerOut<Boolean> listener) {
        collocationsDetailInterator.CheckFavourite(word_id, listener);
    }

    public void ResultCheckFavourite(Boolean check) {
        collocationsDetailView.ResultCheckFavourite(check);
    }

    /**
     * word_id and status pass through unchanged; which status values mean what is left to the
     * interactor.
     */
    public void SetFavourite(int word_id, int status, LoadCallBackListenerOut<Boolean> listener) {
        collocationsDetailInterator.SetFavourite(word_id, status, listener);
    }
}
