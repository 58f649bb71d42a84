/*
 * Feeds ShowHuzhuModel items into ContentRowAdapter's shared row. Each getter passes one field
 * straight through, and the base class drops the seconds from the time and prefixes the server
 * host to the avatar path.
 */
package com.pelranex.clan.adapter;

import android.content.Context;

import com.pelranex.clan.domain.ShowHuzhuModel;

import java.util.List;

/**
 * Recent help ("帮助的近况"): each row shows who helped (avatar and name), when, and the text.
 */
public class ShowHuzhuAdapter extends ContentRowAdapter<ShowHuzhuModel> {

    public ShowHuzhuAdapter(Context context, List<ShowHuzhuModel> list) {
        super(context, list);
    }

    /**
     * If this path is null or empty, the base row shows the default avatar instead of loading an
     * image.
     */
    @Override
    protected String getUserImg(ShowHuzhuModel item) {
        return item.getUser_img();
    }

    @Override
    protected String getName(ShowHuzhuModel item) {
        return item.getReal_name();
    }

    @Override
    protected String getTime(ShowHuzhuModel item) {
        return item.getTime();
    }

    @Override
    protected String getContent(ShowHuzhuModel item) {
        return item.getContent();
    }
}
