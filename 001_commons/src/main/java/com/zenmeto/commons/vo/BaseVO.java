package com.zenmeto.commons.vo;

import java.io.Serializable;

public abstract class BaseVO implements VO, Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns the hashcode of the identifier only. Without an identifier, as in a
     * new value object, the identity hash code is used.
     */
    public int hashCode() {
        return getId() != null ? getId().hashCode() : super.hashCode();
    }

    /**
     * Returns the string representation of the result of calling hashCode() method,
     * or an empty string when no identifier is set.
     *
     * @return The string representation of the result of the hashCode() method.
     */
    public String getHashCode() {
        if (getId() != null) {
            // Integer's hash equals its value, so id 42 gives "42".
            return Integer.toString(hashCode());
        } else {
            return "";
        }
    }
}
