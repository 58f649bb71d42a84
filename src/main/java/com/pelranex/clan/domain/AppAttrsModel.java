/*
 * Carries the device and app values that HttpHelper adds to requests as common parameters.
 * DisplayUtils.getInfo returns one of these, and HttpHelper reads it through the getters.
 */
package com.pelranex.clan.domain;

/**
 * @ClassName: AppAttrsModel
 * @Description: App所需的参数
 */
public class AppAttrsModel {

    private String did;               // 设备ID
    private int ect;                // 类型
    private String os;                // 操作系统
    private String osv;               // 操作系统版本
    private String mod_tel;           // 型号
    private String pver;              // 软件版本号
    private String inv;               // 邀请码
    private String jtk;               // 用户鉴权

    /**
     * ect is a primitive int, so it reads 0 if never set. addPostAppAttr sends it in every case,
     * whereas it drops any String field here that is null or empty.
     */
    public int getEct() {
        return ect;
    }

    public void setEct(int ect) {
        this.ect = ect;
    }

    public String getJtk() {
        return jtk;
    }

    public void setJtk(String jtk) {
        this.jtk = jtk;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getOsv() {
        return osv;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    /**
     * addGetAppAttr writes each String field into the URL without encoding, so a null here appears
     * as the text null.
     */
    public String getMod_tel() {
        return mod_tel;
    }

    public void setMod_tel(String mod_tel) {
        this.mod_tel = mod_tel;
    }

    public String getPver() {
        return pver;
    }

    public void setPver(String pver) {
        this.pver = pver;
    }

    public String getInv() {
        return inv;
    }

    public void setInv(String inv) {
        this.inv = inv;
    }
    
}
