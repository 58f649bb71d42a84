package com.pelranex.clan.adapter;

import android.content.Context;

import com.pelranex.clan.R;
import com.pelranex.clan.domain.AppealsTypeModel;

import java.util.List;

/**
 * Appeal types as grid cells (the help zone's type grid): one cell per type, showing its text.
 */
public class AppealsTypeAdapter extends TextItemAdapter<AppealsTypeModel> {

    public AppealsTypeAdapter(Context context, List<AppealsTypeModel> list) {
        super(context, list, R.layout.type_grid_item, R.id.item_text);
    }

    @Override
    protected String getText(AppealsTypeModel item) {
        return item.getText();
    }
}
