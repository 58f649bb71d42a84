package com.pelranex.clan.domain;

/**
 * @ClassName: MyGroupModel
 * @Description: 我的群(与ActivityPeopleZoneModel.GroupInfo相同)
 */
public class MyGroupModel extends ActivityPeopleZoneModel.GroupInfo {
}
