/*
 * Callbacks through which thesaurus detail results, the word list and its favourite state, are
 * handed back to a view.
 */
package oxford.dictionary.american_english.view;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.entity.ThesaurusWord;

public interface ThesaurusDetailView {
    void ResultThesaurusWordDetail(ArrayList<ThesaurusWord> words);
    void ResultCheckFavourite(boolean isFavourite);
}
