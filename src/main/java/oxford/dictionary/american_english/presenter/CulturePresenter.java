/*
 * Sends culture searches to a CultureInterator built from the given context and forwards result
 * lists to the culture fragment view. The search call and the display call are independent:
 * SearchWord answers the caller's listener, and ResultSearchWord must be called separately to show
 * a list.
 */
package oxford.dictionary.american_english.presenter;

import android.content.Context;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.CultureInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.entity.Culture;
import oxford.dictionary.american_english.view.FragmentCultureView;

public class CulturePresenter {
    private Context context;
    private FragmentCultureView fragmentCultureView;
    private CultureInterator cultureInterator;

    public CulturePresenter(FragmentCultureView fragmentCultureView, Context context) {
        this.fragmentCultureView = fragmentCultureView;
        this.context = context;
        this.cultureInterator = new CultureInterator(context);
    }

    public void SearchWord(String lang, String keyword, String filter, LoadCallBackListenerOut<ArrayList<Culture>> listener) {
        cultureInterator.SearchWord(lang,keyword,filter,listener);
    }

    public void ResultSearchWord(ArrayList<Culture> arrayList) {
        fragmentCultureView.ResultSearchWord(arrayList);
    }
}
