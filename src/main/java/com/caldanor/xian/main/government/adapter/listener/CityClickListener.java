package com.caldanor.xian.main.government.adapter.listener;

import com.caldanor.xian.main.government.bean.CityListResponse.CityGroup.CityItem;

/**
 * Told the city picked in the city list.
 */
public interface CityClickListener {
	void onCityClick(CityItem cityItem);
}
