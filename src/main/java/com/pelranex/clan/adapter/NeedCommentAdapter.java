package com.pelranex.clan.adapter;

import android.content.Context;

import com.pelranex.clan.domain.AppealsDetailModel.commentArray;

import java.util.List;

/**
 * An appeal's replies: each row shows the replier's avatar and name, the time and the reply text.
 */
public class NeedCommentAdapter extends ContentRowAdapter<commentArray> {

    public NeedCommentAdapter(Context context, List<commentArray> list) {
        super(context, list);
    }

    @Override
    protected String getUserImg(commentArray item) {
        return item.getUser_img();
    }

    @Override
    protected String getName(commentArray item) {
        return item.getReal_name();
    }

    @Override
    protected String getTime(commentArray item) {
        return item.getTime();
    }

    @Override
    protected String getContent(commentArray item) {
        return item.getContent();
    }
}
