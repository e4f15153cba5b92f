package oxford.dictionary.american_english.crimeparent;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.List;

import oxford.dictionary.american_english.model.entity.TestUnit;

/**
 * One group of the test menu: a category name and its test units. Starts collapsed.
 */
public class Recipe implements Parent<TestUnit> {
    private String name;
    private List<TestUnit> units;

    public Recipe(String name, List<TestUnit> units) {
        this.name = name;
        this.units = units;
    }

    public String getName() {
        return name;
    }

    @Override
    public List<TestUnit> getChildList() {
        return units;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
