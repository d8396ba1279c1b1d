package com.tencent.mm.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for WeChat Pay's unified-order service (api.mch.weixin.qq.com/pay/unifiedorder),
 * which can't be reached here. On 127.0.0.1 it checks the order's MD5 signature with the merchant
 * key it was given and answers a prepay id, or FAIL for a wrong signature. It takes no money: the
 * payment itself is the WeChat app's (WXAPIFactory's stand-in answers unpaid).
 */
public class UnifiedOrderStub {

    private static final Pattern FIELD = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</\\1>");

    private final HttpServer server;
    private final String apiKey;

    private UnifiedOrderStub(String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
    }

    /** Starts the stand-in for a merchant whose API key is apiKey. */
    public static UnifiedOrderStub start(String apiKey) {
        try {
            UnifiedOrderStub stub = new UnifiedOrderStub(apiKey);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("unified-order stand-in did not start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay/unifiedorder";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> order = new TreeMap<>();
        Matcher m = FIELD.matcher(body.replaceAll("</?xml>", ""));
        while (m.find()) {
            order.put(m.group(1), m.group(2));
        }
        String sign = order.remove("sign");
        // Only the signature and out_trade_no are checked here. The real service also requires
        // fields such as body, total_fee and trade_type.
        String answer = sign != null && sign.equals(sign(order)) && order.containsKey("out_trade_no")
                ? "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><prepay_id>wx"
                        + UUID.randomUUID().toString().replace("-", "") + "</prepay_id></xml>"
                : "<xml><return_code>SUCCESS</return_code><result_code>FAIL</result_code><err_code>SIGNERROR</err_code></xml>";
        // Unlike the real service's success answer, this one carries no sign, nonce_str, appid,
        // mch_id or trade_type.
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * This is always MD5, whatever sign_type the order names; the real service also accepts
     * HMAC-SHA256.
     */
    private String sign(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (!e.getValue().isEmpty()) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        text.append("key=").append(apiKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
