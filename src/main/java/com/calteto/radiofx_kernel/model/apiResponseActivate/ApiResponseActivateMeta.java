package com.calteto.radiofx_kernel.model.apiResponseActivate;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The session: id is the user's id, jwt the token sent as "JWT &lt;jwt&gt;".
 */
public class ApiResponseActivateMeta extends RealmObject {

    @PrimaryKey
    private String id;
    private String jwt;

    public String getId() {
        return id;
    }

    public String getJwt() {
        return jwt;
    }
}
