package com.caldanor.xian.main.user.bean;

import com.caldanor.xian.base.bean.StateResponse;

/**
 * The portal's plain reply to a change (delFavorite): its state (1 done, 0 failed) and message.
 */
public class FavoriteResponse extends StateResponse {
}
