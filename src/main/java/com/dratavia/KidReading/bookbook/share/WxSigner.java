package com.dratavia.KidReading.bookbook.share;

import android.text.TextUtils;

import com.dratavia.kidreading.basic.utils.DigestUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 签名算法（主要用来生成 wechat sdk reqData 中的参数）
 * <ol>
 *     <li>将参数按字段名的 ASCII 码从小到大排序</li>
 *     <li>跳过空值，按照 key=value 的格式用 & 拼接</li>
 *     <li>对拼接结果生成摘要作为签名</li>
 * </ol>
 */
public class WxSigner {

    /**
     * Builds the signing string with keys in ascending order and empty values skipped, then
     * digests it. For example, {timestamp=9, appid=a, x=""} gives "appid=a&timestamp=9". If every
     * value is empty, the buffer stays empty and the substring end becomes -1, which throws.
     */
    public static String sign(Map<String, String> reqMap) {
        Map<String, String> sortedMap = new TreeMap<>();
        for (String key : reqMap.keySet()) {
            sortedMap.put(key, reqMap.get(key));
        }

        StringBuffer sb = new StringBuffer();
        for (String key : sortedMap.keySet()) {
            String value = sortedMap.get(key);
            if (!TextUtils.isEmpty(value)) {
                sb.append(key + "=" + value + "&");
            }

        }
        // Drops the trailing '&' left by the last appended pair.
        String signTemp = sb.toString().substring(0, sb.toString().length() - 1);
        return DigestUtils.digest(signTemp);
    }
}
