/*
 * Runs BackendStub as a local HTTP server around each test and calls it with a JSON POST that
 * names an EasySupport method and its params. Each reply is a JSON object holding Code and, where
 * there is data, Result. One test adds goods and reads the cart back. The other walks registration
 * through the verification code and then logs in. Code 000 means success throughout; 001 and 003
 * are the refusals checked.
 */
package com.u1city.stub.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The backend stand-in over HTTP: a change shows on the next read; verification codes are checked. */
public class BackendStubTest {

    private BackendStub stub;

    @Before
    public void start() {
        // Each test starts its own stub and stops it afterwards, so no server is left running
        // between tests.
        stub = BackendStub.start();
    }

    @After
    public void stop() {
        stub.stop();
    }

    /**
     * Builds the body as {"method":"EasySupport.<method>","params":<params>} with the params
     * pasted in as raw JSON, then parses the whole reply. An HTTP error status makes
     * getInputStream throw, and a reply that is not a JSON object makes getAsJsonObject throw.
     */
    private JsonObject call(String method, String params) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(stub.url()).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"method\":\"EasySupport." + method + "\",\"params\":" + params + "}").getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void addedGoodsShowInTheCart() throws Exception {
        String cart = "{\"CustomerId\":\"101\",\"BusinessId\":\"1001\",\"StoreId\":2001}";
        // The cart may already hold items, so the count is taken first and compared afterwards
        // rather than fixed.
        int before = call("GetShoppingCart", cart).getAsJsonObject("Result").getAsJsonArray("cartItemList").size();

        // Customer 101 adds 2 of item 3 at store 2002 while the cart is read for store 2001; the
        // new line still appears, at index before.
        JsonObject added = call("AddToCart", "{\"CustomerId\":\"101\",\"ItemId\":\"3\",\"ItemType\":\"0\",\"StoreId\":\"2002\",\"ItemCount\":\"2\",\"SkuId\":\"0\"}");
        assertEquals("000", added.get("Code").getAsString());

        JsonObject after = call("GetShoppingCart", cart).getAsJsonObject("Result");
        assertEquals(before + 1, after.getAsJsonArray("cartItemList").size());
        JsonObject item = after.getAsJsonArray("cartItemList").get(before).getAsJsonObject();
        assertEquals("保湿精华液", item.get("title").getAsString());
        assertEquals("2", item.get("itemNum").getAsString());
        // more than the stock is refused
        assertEquals("001", call("AddToCart", "{\"CustomerId\":\"101\",\"ItemId\":\"3\",\"ItemCount\":\"20\",\"SkuId\":\"0\"}").get("Code").getAsString());
    }

    @Test
    public void registerNeedsTheCodeSentToTheMobile() throws Exception {
        // Left without its closing brace so each call can append a CheckCode or end it; the
        // password is the digest UtilRulesTest expects for 123456.
        String register = "{\"Mobile\":\"13900000009\",\"RegisterType\":0,\"Password\":\"e14fcd72fc01736928c70c08a0328de5\",\"BusinessId\":\"1001\"";
        // Without a CheckCode, registration is refused.
        assertNotEquals("000", call("Register", register + "}").get("Code").getAsString());

        String code = call("GetVerifyCode", "{\"Mobile\":\"13900000009\",\"Type\":0}").getAsJsonObject("Result").get("checkCode").getAsString();
        // Picks a code that surely differs from the one sent; registering with it gives 003.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("003", call("Register", register + ",\"CheckCode\":\"" + wrong + "\"}").get("Code").getAsString());

        // A fresh code is asked for and used at once.
        code = call("GetVerifyCode", "{\"Mobile\":\"13900000009\",\"Type\":0}").getAsJsonObject("Result").get("checkCode").getAsString();
        JsonObject registered = call("Register", register + ",\"CheckCode\":\"" + code + "\"}");
        assertEquals("000", registered.get("Code").getAsString());
        // Once the number is registered, asking it for a type-0 code is refused with 001.
        assertEquals("001", call("GetVerifyCode", "{\"Mobile\":\"13900000009\",\"Type\":0}").get("Code").getAsString());
        // Login reuses the register params, with RegisterType renamed to LoginType.
        assertEquals("000", call("LoginWithPassword", register.replace("RegisterType", "LoginType") + "}").get("Code").getAsString());
    }
}
