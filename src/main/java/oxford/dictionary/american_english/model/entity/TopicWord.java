/*
 * Serializable holder linking a word to a topic. word_id and topic_id are the ids, and topic_name
 * is carried alongside them. Only word and code have getters.
 */
package oxford.dictionary.american_english.model.entity;

import java.io.Serializable;

/**
 * One row of the topic_word table.
 */
public class TopicWord implements Serializable {
    public TopicWord(int id, int word_id, int topic_id, String topic_name, String word, String code, int status) {
        this.id = id;
        this.word_id = word_id;
        this.topic_id = topic_id;
        this.topic_name = topic_name;
        this.word = word;
        this.code = code;
        this.status = status;
    }

    public String getWord() {
        return word;
    }

    public String getCode() {
        return code;
    }

    int id;
    int word_id;
    int topic_id;
    String topic_name;
    String word;
    String code;
    int status;
}
