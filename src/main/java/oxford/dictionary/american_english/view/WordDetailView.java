/*
 * Callback contract that delivers a word's details and its favourite status to a view.
 */
package oxford.dictionary.american_english.view;

import oxford.dictionary.american_english.model.entity.Word;

public interface WordDetailView {
    public void ResultDetail(Word word);
    public void ResultCheckFavourite(boolean isFavourite);
}
