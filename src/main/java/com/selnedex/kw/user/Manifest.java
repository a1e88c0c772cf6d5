package com.selnedex.kw.user;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Custom JPush message permission, named after the application id.
   */
  public static final class permission {
    /**
     * 自定义的权限
     */
    public static final String JPUSH_MESSAGE = "com.selnedex.kw.user.permission.JPUSH_MESSAGE";
  }
}
