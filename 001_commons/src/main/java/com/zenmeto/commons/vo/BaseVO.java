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
     * Returns the hashcode of the identifier only. The identifier is expected
     * to be set.
     */
    public int hashCode() {
        // With assertions disabled, a null id is not caught here, and getId().hashCode() throws
        // NullPointerException.
        assert (getId() != null);
        return getId().hashCode();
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
