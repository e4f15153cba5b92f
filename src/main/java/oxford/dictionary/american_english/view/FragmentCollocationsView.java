/*
 * Callback through which collocation search results reach the screen that shows them.
 */
package oxford.dictionary.american_english.view;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.entity.Collocations;

public interface FragmentCollocationsView {
    void ResultSearchWord(ArrayList<Collocations> results);
}
