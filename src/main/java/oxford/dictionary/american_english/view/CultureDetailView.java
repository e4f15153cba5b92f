/*
 * Receives a loaded culture entry and whether it is marked favourite.
 */
package oxford.dictionary.american_english.view;

import oxford.dictionary.american_english.model.entity.Culture;

public interface CultureDetailView {
    void ResultDetail(Culture culture);
    void ResultCheckFavourite(boolean checkFavourite);
}
