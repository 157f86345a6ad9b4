package com.garmelix.app.Moudle.until;

// 合同
public class HTData {
}
