package jalmelor.mybusservicesp.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathHelper {

    /**
     * Rounds half up to the given number of decimal places: 1.235 with 2 places gives 1.24.
     */
    public static double round(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
