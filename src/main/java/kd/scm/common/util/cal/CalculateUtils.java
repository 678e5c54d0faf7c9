/*
 * Holds price arithmetic in which the tax rate is a percentage such as 13, not a fraction.
 */
package kd.scm.common.util.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 价格计算
 */
public class CalculateUtils {
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private CalculateUtils() {
    }

    /**
     * 由含税价算不含税价：含税价 / (1 + 税率 / 100)，按 scale 四舍五入；税率为空时按 0 计算。
     */
    public static BigDecimal calPrice(BigDecimal taxPrice, BigDecimal taxRate, int scale) {
        BigDecimal rate = taxRate == null ? BigDecimal.ZERO : taxRate;
        // Dividing by 100 always terminates, so the divisor is exact: rate 13 gives 1.13, and
        // 22.60 at scale 2 then gives 20.00.
        BigDecimal divisor = BigDecimal.ONE.add(rate.divide(HUNDRED));
        return taxPrice.divide(divisor, scale, RoundingMode.HALF_UP);
    }
}
