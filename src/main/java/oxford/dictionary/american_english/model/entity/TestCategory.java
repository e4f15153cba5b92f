/*
 * Serializable holder for one test category. Only id and name are readable; code and parent_id are
 * set by the constructor and have no getter.
 */
package oxford.dictionary.american_english.model.entity;

import java.io.Serializable;

/**
 * One row of the test_category table.
 */
public class TestCategory implements Serializable {
    public TestCategory(int id, String name, String code, int parent_id) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.parent_id = parent_id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    int id;
    String name;
    String code;
    int parent_id;
}
