/*
 * Serializable holder for one culture row, with the same eight columns as Collocations. Unlike
 * that class, it also exposes code through a getter; status still has no accessor.
 */
package oxford.dictionary.american_english.model.entity;

import java.io.Serializable;

/**
 * One row of the culture table.
 */
public class Culture implements Serializable {
    /**
     * Leaves every field at its default: 0 for the ints, null for the strings.
     */
    public Culture() {

    }

    public Culture(int id, String word, String code, String type, String bre, String ame, String context, int status) {
        this.id = id;
        this.word = word;
        this.code = code;
        this.type = type;
        this.bre = bre;
        this.ame = ame;
        this.context = context;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getBre() {
        return bre;
    }

    public String getAme() {
        return ame;
    }

    public String getContext() {
        return context;
    }

    /**
     * Apart from setId, this is the only setter, so context is the one text column that can change
     * after construction.
     */
    public void setContext(String context) {
        this.context = context;
    }

    int id;
    String word;
    String code;
    String type;
    String bre;
    String ame;
    String context;
    int status;
}
