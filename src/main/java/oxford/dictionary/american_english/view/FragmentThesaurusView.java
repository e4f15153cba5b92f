/*
 * Declares the one callback FragmentThesaurus implements to receive thesaurus entries for display.
 */
package oxford.dictionary.american_english.view;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.entity.Thesaurus;

public interface FragmentThesaurusView {

    void ResultSearchWord(ArrayList<Thesaurus> list);
}
