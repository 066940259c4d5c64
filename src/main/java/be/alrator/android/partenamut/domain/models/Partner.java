/*
 * Plain holder for a nullable Long id and a String name, with getters, setters and a constructor
 * that sets both at once.
 */
package be.alrator.android.partenamut.domain.models;

/**
 * Entity mapped to table "PARTNER". Only the schema names it; nothing in the app fills it yet.
 */
public class Partner {

    private Long id;
    private String name;

    public Partner() {
    }

    public Partner(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
