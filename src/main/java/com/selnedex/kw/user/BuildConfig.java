package com.selnedex.kw.user;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selnedex.kw.user";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qq";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  // Fields from product flavor: qq
  public static final String AppLogoImgUrl = "http://image.service.example/kewang_logo_does_not%20delete.png";
  public static final String MAIN_URL = "https://api.service.example/cust/";
  public static final String OfficialAppDownLoadUrl = "https://wx.service.example/commond.html";
  public static final String OfficialUrl = "https://wx.service.example/commond.html";
  public static final String QiniuStorageServer = "http://image.service.example/";
  public static final String ServiceTel = "000-00000000";
  public static final String SreviceContractUrl = "http://www.service.example/kwcust_lic.html";
}
