package com.caldanor.xian.main.common.bean;

/**
 * The weather of a city as owc/homeWeather returns it: the day's temperature range and the weather
 * type, which is also the name of its drawable.
 */
public class WeatherBean {
	private String tempRange;
	private String weatherType;

	public String getTempRange() {
		return tempRange;
	}

	public void setTempRange(String tempRange) {
		this.tempRange = tempRange;
	}

	public String getWeatherType() {
		return weatherType;
	}

	public void setWeatherType(String weatherType) {
		this.weatherType = weatherType;
	}
}
