/*
 * Serializable holder for one topic row. Every field except status has a getter, and there are no
 * setters, so a Topic cannot change once it is built.
 */
package oxford.dictionary.american_english.model.entity;

import java.io.Serializable;

/**
 * One row of the topic table.
 */
public class Topic implements Serializable {
    public Topic(int id, String name, String code, String word, int status) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.word = word;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getWord() {
        return word;
    }

    int id;
    String name;
    String code;
    String word;
    int status;
}
