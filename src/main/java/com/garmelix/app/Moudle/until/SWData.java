package com.garmelix.app.Moudle.until;

// 商品
public class SWData {
}
