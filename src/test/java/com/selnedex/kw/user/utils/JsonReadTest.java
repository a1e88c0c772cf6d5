/*
 * Robolectric tests of the lenient JSON getters in JsonUtils and of FormatUtils.toUserInfoEntity.
 * The getter tests check that a missing key, a JSON null or a null object gives an empty string or
 * zero, and that numbers and numeric strings convert both ways. The last test writes a
 * UserInfoEntity out with toString, parses it back and checks that the third-party flag survives.
 */
package com.selnedex.kw.user.utils;

import android.app.Application;

import com.selnedex.kw.user.entity.UserInfoEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric supplies working Android classes, org.json among them, on the JVM; the plain
 * Application keeps the app's own Application class out of the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonReadTest {

    @Test
    public void lenientGettersGiveEmptyOrZeroForMissingAndNull() throws Exception {
        // The explicit null is kept as JSONObject.NULL, which is a different case from a key that
        // is absent, so both cases are tested.
        JSONObject json = new JSONObject("{\"a\":null}");
        assertEquals("", JsonUtils.getString(json, "a"));
        assertEquals("", JsonUtils.getString(json, "missing"));
        assertEquals(0, JsonUtils.getInt(json, "missing"));
        assertEquals(0L, JsonUtils.getLong(json, "a"));
        assertEquals(0.0, JsonUtils.getDouble(json, "missing"), 0);
        assertEquals("", JsonUtils.getString(null, "a"));
    }

    @Test
    public void lenientGettersConvertBetweenNumbersAndStrings() throws Exception {
        JSONObject json = new JSONObject(
                "{\"status\":3,\"count\":\"12\",\"time\":\"1700000000000\",\"range\":\"1.5\"}");
        assertEquals("3", JsonUtils.getString(json, "status"));
        assertEquals(12, JsonUtils.getInt(json, "count"));
        // 1700000000000 is far above the int range (about 2.1e9), so getLong must parse the string
        // as a long.
        assertEquals(1700000000000L, JsonUtils.getLong(json, "time"));
        assertEquals(1.5, JsonUtils.getDouble(json, "range"), 0);
    }

    @Test
    public void storedUserInfoKeepsTheThirdPartyFlag() throws Exception {
        // There is no third-party key here, so the flag must default to false.
        UserInfoEntity user = FormatUtils.toUserInfoEntity(new JSONObject(
                "{\"id\":\"123\",\"nickname\":\"Tom\",\"headerUrl\":\"\",\"phone\":\"13800000000\"}"));
        assertFalse(user.isThirdPartyAccount());
        user.setThirdPartyAccount(true);

        // The round trip passes only if toString emits JSON that holds the flag and the other
        // fields.
        UserInfoEntity restored = FormatUtils.toUserInfoEntity(new JSONObject(user.toString()));
        assertTrue(restored.isThirdPartyAccount());
        assertEquals("123", restored.getId());
        assertEquals("Tom", restored.getNickname());
        assertEquals("13800000000", restored.getPhone());
    }
}
