/*
 * Plain holder of a car's status, latitude and longitude, all kept as strings.
 */
package com.zensanex.vo;

public class CarLocationVO {
    public String status;//"车辆状态定位"
    public String car_latitude;//"车辆纬度"
    public String car_longitude;//"车辆经度"
}
