package com.pelranex.clan.domain;

/**
 * @ClassName: TradeModel
 * @Description: 行业(与ProfessionModel相同)
 */
public class TradeModel extends ProfessionModel {
}
