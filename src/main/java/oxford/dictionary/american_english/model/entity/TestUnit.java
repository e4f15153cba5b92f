/*
 * Serializable holder for one test unit that links it to its TestCategory object. Only title,
 * shown as a child row in RecipeAdapter, and content have getters, and there are no setters.
 */
package oxford.dictionary.american_english.model.entity;

import java.io.Serializable;

/**
 * One row of the test_unit table; content is the unit's HTML.
 */
public class TestUnit implements Serializable {
    public TestUnit(int id, TestCategory category, String title, String code, String content, String type, String score, boolean flag) {
        this.id = id;
        this.category = category;
        this.title = title;
        this.code = code;
        this.content = content;
        this.type = type;
        this.score = score;
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    int id;
    TestCategory category;
    String title;
    String code;
    String content;
    String type;
    /**
     * score is held as a String and flag as a boolean; neither has an accessor.
     */
    String score;
    boolean flag;
}
