/*
 * Declares callbacks receiving a list of search-result Word objects and a version-check status
 * string.
 */
package oxford.dictionary.american_english.view;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.entity.Word;

public interface MainView {
    public void ResultSearchWord(ArrayList<Word> list);

    public void CheckVersion(String status);

}
