/*
 * Callback through which culture search results reach the screen that lists them.
 */
package oxford.dictionary.american_english.view;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.entity.Culture;

public interface FragmentCultureView {
    void ResultSearchWord(ArrayList<Culture> results);
}
