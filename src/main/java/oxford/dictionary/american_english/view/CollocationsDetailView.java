/*
 * Receives a loaded collocation entry and whether it is already a favourite.
 */
package oxford.dictionary.american_english.view;

import oxford.dictionary.american_english.model.entity.Collocations;

public interface CollocationsDetailView {
    void ResultDetail(Collocations collocations);
    void ResultCheckFavourite(boolean has);
}
