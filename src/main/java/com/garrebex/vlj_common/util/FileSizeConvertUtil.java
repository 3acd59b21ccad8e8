/*
 * Formats a byte count as megabytes with one decimal, never below 0.1.
 */
package com.garrebex.vlj_common.util;

import java.math.BigDecimal;

public class FileSizeConvertUtil {
    public static String fileSizeConvert(long fileSize) {
        // Example: 2,700,000 bytes is 2.5749 MB, which rounds half up to "2.6"; 10,000 bytes gives
        // 0.0095, which is raised to 0.1.
        double getSize = Double.valueOf(fileSize) / 1024 / 1024;

        if (getSize < 0.1) {
            getSize = 0.1;
        }

        final BigDecimal bigDecimal = new BigDecimal(String.valueOf(getSize));
        final BigDecimal roundBigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);

        return String.valueOf(roundBigDecimal.doubleValue());
    }
}
