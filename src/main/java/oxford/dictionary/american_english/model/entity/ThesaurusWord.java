/*
 * Serializable holder for one sense of a thesaurus entry. It carries a reference to its Thesaurus
 * headword object rather than only the headword's id.
 */
package oxford.dictionary.american_english.model.entity;

import java.io.Serializable;

/**
 * One sense of a thesaurus entry (thesaurus_word table).
 */
public class ThesaurusWord implements Serializable {
    /**
     * An empty sense is meant to be filled through setId and setContext; every other field stays
     * null or 0.
     */
    public ThesaurusWord() {

    }

    public ThesaurusWord(int id, Thesaurus thesaurus, String groups, String title, String code, String context, int status) {
        this.id = id;
        this.thesaurus = thesaurus;
        this.groups = groups;
        this.title = title;
        this.code = code;
        this.context = context;
        this.status = status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getContext() {
        return context;
    }

    /**
     * context is the one text field that can be replaced after construction.
     */
    public void setContext(String context) {
        this.context = context;
    }

    int id;
    Thesaurus thesaurus;
    String groups;
    String title;
    String code;
    String context;
    int status;
}
