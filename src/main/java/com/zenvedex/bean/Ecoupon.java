package com.zenvedex.bean;

// 电子优惠券
public class Ecoupon {
}
