package com.pelranex.clan.adapter;

import android.content.Context;

import com.pelranex.clan.R;
import com.pelranex.clan.domain.ProfessionModel;

import java.util.List;

/**
 * Professions as trade rows (trade_item): the row's title shows the profession name, and the icon
 * keeps the layout's default.
 */
public class ProfessionAdapter extends TextItemAdapter<ProfessionModel> {

    public ProfessionAdapter(Context context, List<ProfessionModel> list) {
        super(context, list, R.layout.trade_item, R.id.trade_title_tv);
    }

    @Override
    protected String getText(ProfessionModel item) {
        return item.getName();
    }
}
