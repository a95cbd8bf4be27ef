package com.caldanor.xian.main.government.bean;

import com.caldanor.xian.base.bean.StateResponse;

/**
 * The portal's plain reply to a change (addFavorite): its state (1 done, 0 failed) and message.
 */
public class GovResponse extends StateResponse {
}
