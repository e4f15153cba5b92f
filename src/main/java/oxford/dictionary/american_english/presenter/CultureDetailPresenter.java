/*
 * Links a culture detail view to its own CultureDetailInterator: the entry lookup, the favourite
 * check and the favourite update are passed to it unchanged along with the caller's listener.
 * Values reach the view only when the caller invokes ResultWordDetail or ResultCheckFavourite,
 * typically from that listener; the presenter holds no state of its own beyond the view and
 * interactor references.
 */
package oxford.dictionary.american_english.presenter;

import android.content.Context;

import oxford.dictionary.american_english.model.CultureDetailInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.entity.Culture;
import oxford.dictionary.american_english.view.CultureDetailView;

public class CultureDetailPresenter {
    private Context context;
    private CultureDetailView cultureDetailView;
    private CultureDetailInterator cultureDetailInterator;

    public CultureDetailPresenter(CultureDetailView cultureDetailView, Context context) {
        this.cultureDetailView = cultureDetailView;
        this.context = context;
        this.cultureDetailInterator = new CultureDetailInterator(context);
    }

    public void WordDetail(Culture word, LoadCallBackListenerOut<Culture> listener) {
        cultureDetailInterator.WordDetail(word, listener);
    }

    public void ResultWordDetail(Culture word) {
        cultureDetailView.ResultDetail(word);
    }

    public void CheckFavourite(int word_id, LoadCallBackListenerOut<Boolean> listener) {
        cultureDetailInterator.CheckFavourite(word_id, listener);
    }

    public void ResultCheckFavourite(Boolean check) {
        cultureDetailView.ResultCheckFavourite(check);
    }

    /**
     * Unlike the two lookups, this update has no Result counterpart, so the view learns the
     * outcome only through the caller's listener.
     */
    public void SetFavourite(int word_id, int status, LoadCallBackListenerOut<Boolean> listener) {
        cultureDetailInterator.SetFavourite(word_id, status, listener);
    }
}
