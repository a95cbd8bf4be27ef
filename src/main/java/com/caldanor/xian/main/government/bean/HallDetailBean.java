package com.caldanor.xian.main.government.bean;

/**
 * The detail of a service hall (hall/getServiceDetails): the same fields as a government hall's
 * detail.
 */
public class HallDetailBean extends GovDetailBean {
}
