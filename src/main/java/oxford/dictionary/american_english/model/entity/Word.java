/*
 * Serializable holder for one word row of fifteen columns, built either empty or all at once. Most
 * text columns have getters; imgs, dict, lang and status have none. Only id, word, type, context
 * and oxford have setters, so those are the only columns that can change after construction, for
 * example when entry HTML is cached into context and oxford.
 */
package oxford.dictionary.american_english.model.entity;

import java.io.Serializable;

/**
 * One row of the word table. bre/ame (and brex/amex) are the mp3 file names of the two pronunciations;
 * context and oxford hold the cached entry HTML; status 1 means context is cached.
 */
public class Word implements Serializable {
    /**
     * With this constructor, fields that have no setter, such as spelling, bre or amex, stay null.
     */
    public Word() {

    }

    public Word(int id, String word, String code, String type, String imgs, String spelling, String bre, String ame, String brex, String amex, String context, String oxford, String dict, String lang, int status) {
        this.id = id;
        this.word = word;
        this.code = code;
        this.type = type;
        this.imgs = imgs;
        this.spelling = spelling;
        this.bre = bre;
        this.ame = ame;
        this.brex = brex;
        this.amex = amex;
        this.context = context;
        this.oxford = oxford;
        this.dict = dict;
        this.lang = lang;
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

    public void setWord(String word) {
        this.word = word;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSpelling() {
        return spelling;
    }

    public String getBre() {
        return bre;
    }

    public String getAme() {
        return ame;
    }

    public String getBrex() {
        return brex;
    }

    public String getAmex() {
        return amex;
    }

    public String getContext() {
        return context;
    }

    /**
     * Setting context here leaves status as it was. A caller caching HTML must keep the two
     * consistent itself, because status has no setter.
     */
    public void setContext(String context) {
        this.context = context;
    }

    public String getOxford() {
        return oxford;
    }

    public void setOxford(String oxford) {
        this.oxford = oxford;
    }

    int id;
    String word;
    String code;
    String type;
    String imgs;
    String spelling;
    String bre;
    String ame;
    String brex;
    String amex;
    String context;
    String oxford;
    String dict;
    String lang;
    /**
     * Without any accessor, status keeps the value passed to the full constructor, or 0 for the
     * empty one.
     */
    int status;
}
