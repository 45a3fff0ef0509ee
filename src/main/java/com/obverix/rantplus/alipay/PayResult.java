/*
 * Splits Alipay's result text into its status and result values; other keys such as memo are
 * skipped.
 */
package com.obverix.rantplus.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's payment result, read from the text PayTask.pay returns:
 * "resultStatus={9000};memo={...};result={...}" (9000 is paid).
 */
public class PayResult {

    private String mResultStatus;
    private String mResult;

    public PayResult(String rawResult) {
        // each key=value ends with "}" before the next ";" or the end
        Matcher m = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL).matcher(rawResult);
        while (m.find()) {
            if (m.group(1).equals("resultStatus")) {
                // A key that is missing from the text leaves its field null.
                mResultStatus = m.group(2);
            } else if (m.group(1).equals("result")) {
                mResult = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return mResultStatus;
    }

    public String getResult() {
        return mResult;
    }
}
