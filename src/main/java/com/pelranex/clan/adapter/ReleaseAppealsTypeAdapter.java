package com.pelranex.clan.adapter;

import android.content.Context;

import com.pelranex.clan.R;
import com.pelranex.clan.domain.AppealsTypeModel;

import java.util.List;

/**
 * Appeal types in the release screen's popup list (popu_view): one row per type, showing its text.
 */
public class ReleaseAppealsTypeAdapter extends TextItemAdapter<AppealsTypeModel> {

    public ReleaseAppealsTypeAdapter(Context context, List<AppealsTypeModel> list) {
        super(context, list, R.layout.pop_list_item, R.id.item_text);
    }

    @Override
    protected String getText(AppealsTypeModel item) {
        return item.getText();
    }
}
