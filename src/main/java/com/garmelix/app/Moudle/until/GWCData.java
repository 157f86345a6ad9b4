package com.garmelix.app.Moudle.until;

// 购物车的一行
public class GWCData {
}
