/*
 * Serializable holder for one recording row. name, path and status have setters, so a recording
 * can be renamed, repointed to another file or moved between pending and kept. duration and
 * created are fixed at construction.
 */
package oxford.dictionary.american_english.model.entity;

import java.io.Serializable;

/**
 * One voice recording (record table). status 0 is pending, 1 kept; created is "yyyy-MM-dd HH:mm:ss".
 */
public class Record implements Serializable {
    public Record(int id, String name, String path, String duration, int status, String created) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.status = status;
        this.created = created;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreated() {
        return created;
    }

    int id;
    String name;
    String path;
    /**
     * duration is a String rather than a number, so this class does no arithmetic on it. created
     * is likewise kept only as the formatted text.
     */
    String duration;
    int status;
    String created;
}
