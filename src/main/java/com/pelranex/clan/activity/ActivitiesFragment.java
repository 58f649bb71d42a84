package com.pelranex.clan.activity;

/**
 * 广场的活动页：the nearby activities list of NeartermActivitiesFragment, which needs nothing
 * from its host.
 */
public class ActivitiesFragment extends NeartermActivitiesFragment {
}
