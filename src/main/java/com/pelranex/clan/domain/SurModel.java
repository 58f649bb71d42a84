/*
 * Serializable pair of strings, a surname and its id, both kept as text and set only through the
 * setters.
 */
package com.pelranex.clan.domain;

import java.io.Serializable;

/**
 * @ClassName: SurModel
 * @Description: 选姓
 */
public class SurModel implements Serializable {
    /**
     * Pinned so Java serialization still accepts saved instances as long as the two fields keep
     * their names and types.
     */
    private static final long serialVersionUID = 1145468804710336677L;

    private String current_surname;       // 姓氏name
    private String current_surname_id;    // 姓氏Id

    public String getCurrent_surname() {
        return current_surname;
    }

    public void setCurrent_surname(String current_surname) {
        this.current_surname = current_surname;
    }

    public String getCurrent_surname_id() {
        return current_surname_id;
    }

    public void setCurrent_surname_id(String current_surname_id) {
        this.current_surname_id = current_surname_id;
    }
}
