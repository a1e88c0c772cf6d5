/*
 * Groups location constants: string identifiers for three coordinate systems and a public
 * five-element float array.
 */
package com.selnedex.kw.user.utils.location;

/**
 * 定位相关的公共常量定义类
 */
public class Utils {

	/**
	 * 百度坐标
	 *
	 */
	public static final String CoorType_BD09LL = "bd09ll";

	/**
	 * 国测局加密
	 *
	 */
	public static final String CoorType_GCJ02 = "gcj02";

	/**
	 * 百度墨卡托坐标
	 *
	 */
	public static final String CoorType_BD09MC = "bd09";

  /**
   * Not final, so any caller can replace the array or change its entries.
   */
  public static float EARTH_WEIGHT[] = {0.1F, 0.2F, 0.4F, 0.6F, 0.8F};

}
