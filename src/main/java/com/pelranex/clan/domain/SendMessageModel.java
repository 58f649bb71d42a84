/*
 * Serializable holder for one string value, tel_code, with a plain getter and setter.
 */
package com.pelranex.clan.domain;

import java.io.Serializable;

/**
 * @ClassName: SendMessageModel
 * @Description: 验证码Model
 */
public class SendMessageModel implements Serializable{

    /**
     * Fixed so serialized copies stay compatible while the fields do not change.
     */
    private static final long serialVersionUID = 7289254494394973913L;
    private String tel_code;

    public String getTel_code() {
        return tel_code;
    }

    public void setTel_code(String tel_code) {
        this.tel_code = tel_code;
    }
}
