/*
 * Receives a loaded word's details and, as a boolean, whether it is a favourite.
 */
package oxford.dictionary.american_english.view;

import oxford.dictionary.american_english.model.entity.Word;

public interface FragmentDetailLongmanView {
    void ResultDetail(Word word);
    void ResultCheckFavourite(boolean isFavourite);
}
