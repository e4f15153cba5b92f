/*
 * Serializable holder for one more-apps entry, built once from all five fields and read only
 * through getters. UsAppAdapter shows name and rate and builds the store link from pack.
 */
package oxford.dictionary.american_english.model.entity;

import java.io.Serializable;

/**
 * One app of the more-apps list (API_MORE_APP).
 */
public class MoreApp implements Serializable {
    public MoreApp(int id, String name, String pack, String img, int rate) {
        this.id = id;
        this.name = name;
        this.pack = pack;
        this.img = img;
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public String getPack() {
        return pack;
    }

    public String getImg() {
        return img;
    }

    public int getRate() {
        return rate;
    }

    /**
     * id is stored here but has no getter.
     */
    int id;
    String name;
    String pack;
    String img;
    int rate;
}
