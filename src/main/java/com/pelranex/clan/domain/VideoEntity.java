/*
 * Bare record of one video with public mutable fields and no methods.
 */
package com.pelranex.clan.domain;

/**
 * @ClassName: VideoEntity
 * @Description: 视频Bean类
 */
public class VideoEntity {

    public int ID;
    public String title;
    public String filePath;
    public int size;
    public int duration;

}
