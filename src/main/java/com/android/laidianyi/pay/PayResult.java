package com.android.laidianyi.pay;

/**
 * The Alipay SDK's result string, {@code resultStatus={9000};result={...};memo={...}}, split into
 * its three parts after {@link #parse()}. resultStatus "9000" is paid, "8000" being confirmed,
 * "6001" cancelled; anything else failed.
 */
public class PayResult {

    /**
     * Keys whose '};key={' markers can end a value; a new key needs adding here, or its value will
     * run into the next one.
     */
    private static final String[] KEYS = {"resultStatus", "result", "memo"};

    private final String raw;
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        this.raw = rawResult;
    }

    /**
     * A null raw string leaves all three values null; calling parse again is harmless because it
     * only rereads raw.
     */
    public void parse() {
        if (raw == null) {
            return;
        }
        resultStatus = valueOf("resultStatus");
        result = valueOf("result");
        memo = valueOf("memo");
    }

    /**
     * The text between "key={" and the "}" that closes it: the one right before the next
     * ";resultStatus={", ";result={" or ";memo={", or else the string's last "}". Values may
     * hold braces and semicolons of their own (a JSON result, for one).
     */
    private String valueOf(String key) {
        String prefix = key + "={";
        // Matches the key at the very start of the string or right after a ';', never in the
        // middle of another key's name.
        int from = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
        if (from < 0) {
            return null;
        }
        from = raw.indexOf(prefix, from) + prefix.length();
        // By default the value ends at the last '}', which closes the final key's value.
        int end = raw.lastIndexOf('}');
        for (String next : KEYS) {
            // Example: in 'resultStatus={9000};result={...}', resultStatus starts at index 14 and
            // '};result={' sits at 18, so the value is '9000'.
            int at = raw.indexOf("};" + next + "={", from);
            if (at >= 0 && at < end) {
                end = at;
            }
        }
        // An empty value such as 'memo={}' gives from == end and returns an empty string; null
        // comes back only when no '}' follows the opening brace.
        return end < from ? null : raw.substring(from, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
