package com.pelranex.clan.adapter;

import android.content.Context;

import com.pelranex.clan.R;
import com.pelranex.clan.domain.ChangeModel;

import java.util.List;

/**
 * Surnames in the home screen's switch popup (popu_view): one row per surname.
 */
public class ChangePopAdapter extends TextItemAdapter<ChangeModel> {

    public ChangePopAdapter(Context context, List<ChangeModel> list) {
        super(context, list, R.layout.pop_list_item, R.id.item_text);
    }

    @Override
    protected String getText(ChangeModel item) {
        return item.getSur_name();
    }
}
