/*
 * Station record keyed by id. Realm keeps a single stored row per id, and attributes links to the
 * station's details.
 */
package com.calteto.radiofx_kernel.model.apiResponseUsers;

import com.calteto.radiofx_kernel.model.Attributes;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A station as listed by the users endpoint and stored locally.
 */
public class UsersMetadata extends RealmObject {

    @PrimaryKey
    private String id;
    private String type;
    private Attributes attributes;

    /**
     * Realm needs a public no-argument constructor. Declaring the id constructor removes the
     * implicit one, so this one must stay.
     */
    public UsersMetadata() {
    }

    /**
     * Creates an unmanaged station that has only its id; type and attributes stay null.
     */
    public UsersMetadata(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Attributes getAttributes() {
        return attributes;
    }
}
