package com.selnedex.kw.user.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selnedex.kw.user.entity.UserInfoEntity;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 格式转换与校验的静态工具方法
 */
public class FormatUtils {

    /**
     * Reads the server's user "data" object as well as the UserInfoEntity.toString() form.
     * "thirdPartyAccount" is written only by toString(), so server data reads as false.
     */
    public static UserInfoEntity toUserInfoEntity(JSONObject json) {
        UserInfoEntity entity = new UserInfoEntity();
        entity.setId(JsonUtils.getString(json, "id"));
        entity.setUsername(JsonUtils.getString(json, "username"));
        entity.setNickname(JsonUtils.getString(json, "nickname"));
        entity.setPhone(JsonUtils.getString(json, "phone"));
        entity.setHeaderUrl(JsonUtils.getString(json, "headerUrl"));
        entity.setStatus(json.optBoolean("status"));
        entity.setThirdPartyAccount(json.optBoolean("thirdPartyAccount"));
        return entity;
    }

    /**
     * 获取应用版本名，取不到时返回""
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * null、""和"null"都视为无效
     */
    public static boolean isStringValid(String str) {
        return str != null && !str.equals("") && !str.equals("null");
    }

    /**
     * 大陆手机号：1开头，第二位3-9，共11位
     */
    public static boolean isMobileNo(String mobileNo) {
        return mobileNo != null && mobileNo.matches("1[3-9]\\d{9}");
    }

    /**
     * 密码：6-16位字母、数字或下划线
     */
    public static boolean isPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9_]{6,16}");
    }

    /**
     * 昵称：汉字、字母、数字或下划线（长度由调用方检查）
     */
    public static boolean isNickName(String nickName) {
        return nickName != null && nickName.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]+");
    }

    /**
     * 13800000000 -> 138****0000; other lengths are returned unchanged.
     */
    public static String toPrivacyMobileNo(String mobileNo) {
        if (mobileNo == null || mobileNo.length() != 11) {
            return mobileNo;
        }
        return mobileNo.substring(0, 3) + "****" + mobileNo.substring(7);
    }

    /**
     * Drops emoji: characters outside the basic plane, the symbol/dingbat block, the variation
     * selector and the zero-width joiner.
     */
    public static String filterEmoji(String source) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < source.length()) {
            int cp = source.codePointAt(i);
            boolean emoji = Character.isSupplementaryCodePoint(cp)
                    || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F || cp == 0x200D;
            if (!emoji) {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    /**
     * 去除特殊字符，只保留字母、数字、汉字、常用标点和空白
     */
    public static String stringFilter(String str) {
        return str.replaceAll("[^\\u4e00-\\u9fa5A-Za-z0-9\\s,.!?;:'\"()@_\\-，。！？；：、“”‘’（）]", "");
    }

    /**
     * 生成二维码，失败时返回null
     */
    public static Bitmap generateQRCode(String content) {
        int size = 400;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 两个经纬度之间的距离（千米，haversine公式）
     */
    public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static String toNormalDecimalFormat(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * 0.5 -> "50%"
     */
    public static String toNormalPercentageFormat(double value) {
        return new DecimalFormat("0%").format(value);
    }

    public static int dp2Px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Compares dot-separated numeric versions segment by segment; a missing segment counts as 0.
     * Negative when version1 is older. A non-numeric segment throws NumberFormatException.
     */
    public static int compareVersion(String version1, String version2) {
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
            int n1 = i < v1.length ? Integer.parseInt(v1[i]) : 0;
            int n2 = i < v2.length ? Integer.parseInt(v2[i]) : 0;
            if (n1 != n2) {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    public static String toFormatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static String hashMapToJson(HashMap<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
