/*
 * Serializable holder for one thesaurus headword. Only id and word have getters; code, context and
 * status are set by the constructor alone.
 */
package oxford.dictionary.american_english.model.entity;

import java.io.Serializable;

/**
 * One row of the thesaurus table.
 */
public class Thesaurus implements Serializable {
    public Thesaurus(int id, String word, String code, String context, int status) {
        this.id = id;
        this.word = word;
        this.code = code;
        this.context = context;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    int id;
    String word;
    String code;
    String context;
    int status;
}
