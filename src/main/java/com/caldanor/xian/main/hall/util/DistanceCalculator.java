/*
 * Computes the great-circle distance between two latitude/longitude points with the haversine
 * formula. It returns either formatted display text in metres or kilometres, or the raw central
 * angle in radians.
 */
package com.caldanor.xian.main.hall.util;

import java.text.DecimalFormat;

public class DistanceCalculator {

    // 经纬度转换成米，1000米以上以公里表示
    public static String gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double radLat1 = lat_a * Math.PI / 180.0;
        double radLat2 = lat_b * Math.PI / 180.0;
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;

        // 半正矢公式求两点间的圆心角（弧度）
        double tt = 2.0 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2.0), 2.0)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2.0), 2.0)));
        // 乘以地球半径得到米；整数除法只保留整数米
        double res = Math.round(tt * 6378137.0 * 10000.0) / 10000L;
        // res holds whole metres as a double. For example, 850 prints as "850.0米", while 1234
        // becomes 1.234, which the "#.##" pattern formats as "1.23公里".
        String result = "";
        // 判断单位，超过1000米转为公里
        if (res < 1000) {
            result = res + "米";
        } else {
            DecimalFormat dfNumberType = new DecimalFormat("#.##");
            result = dfNumberType.format(res / 1000) + "公里";
        }
        return result;
    }

    // 两点间的圆心角（弧度）
    public static double gps2d(double lat_a, double lng_a, double lat_b, double lng_b) {
        double radLat1 = lat_a * Math.PI / 180.0;
        double radLat2 = lat_b * Math.PI / 180.0;
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        // Only the angle is returned; multiplying it by a radius in metres, as gps2m does, gives a
        // distance.
        return 2.0 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2.0), 2.0)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2.0), 2.0)));
    }



}
