/*
 * Parsing happens entirely in the constructor, and the object is read-only afterwards. A null map
 * leaves every field null. Keys other than the three known ones are ignored. Each of the three
 * prefixed values can have one surrounding double quote stripped at each end. Any field whose key
 * or prefix is absent stays null.
 */
package com.torlador.app.utils;

import android.text.TextUtils;

import java.util.Map;

/**
 * Alipay authorisation result: resultStatus, result and memo from the raw map, with result_code,
 * auth_code and alipay_open_id read from the "&"-separated result text.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            String key = entry.getKey();
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = entry.getValue();
            } else if (TextUtils.equals(key, "result")) {
                result = entry.getValue();
            } else if (TextUtils.equals(key, "memo")) {
                memo = entry.getValue();
            }
        }
        if (result == null) {
            return;
        }
        // Example: result auth_code="abc"&result_code="200" with removeBrackets true gives
        // authCode abc and resultCode 200. Pairs with no known prefix are skipped. A repeated
        // prefix keeps the last value.
        for (String pair : result.split("&")) {
            if (pair.startsWith("alipay_open_id=")) {
                alipayOpenId = removeBrackets(getValue("alipay_open_id=", pair), removeBrackets);
            } else if (pair.startsWith("auth_code=")) {
                authCode = removeBrackets(getValue("auth_code=", pair), removeBrackets);
            } else if (pair.startsWith("result_code=")) {
                resultCode = removeBrackets(getValue("result_code=", pair), removeBrackets);
            }
        }
    }

    /**
     * Each end is checked on its own, so "x becomes x. A lone " becomes the empty string, because
     * after the first cut nothing is left to end with a quote.
     */
    private String removeBrackets(String value, boolean remove) {
        if (remove && value != null) {
            if (value.startsWith("\"")) {
                value = value.substring(1);
            }
            if (value.endsWith("\"")) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }

    /**
     * Assumes data starts with header, which the startsWith checks in the constructor ensure.
     */
    private String getValue(String header, String data) {
        return data.substring(header.length());
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }
}
