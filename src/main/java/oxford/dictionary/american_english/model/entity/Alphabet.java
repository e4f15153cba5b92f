/*
 * Holds one alphabet row. It has no getters, so its package-private fields can only be read from
 * within this package.
 */
package oxford.dictionary.american_english.model.entity;

import java.io.Serializable;

/**
 * One row of the alphabet table.
 */
public class Alphabet implements Serializable {
    public Alphabet(int id, String word, String type, String pronunciation) {
        this.id = id;
        this.word = word;
        this.type = type;
        this.pronunciation = pronunciation;
    }

    int id;
    String word;
    String type;
    String pronunciation;
}
