package theory;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Bounds of a two-sided 95% confidence interval under a normal approximation.
 */
public class Statistics {

  /**
   * The 97.5% quantile of the standard normal distribution.
   */
  private static final BigDecimal Z95 = new BigDecimal("1.96");

  /**
   * @return estimate - 1.96 * sqrt(variance), at {@code scale}.
   */
  public static BigDecimal lowerBoundNormal95(BigDecimal estimate, BigDecimal variance, int scale) {
    // The variance must not be negative, since sqrt throws for it. This bound is not held above
    // zero.
    return estimate.subtract(halfWidth(variance, scale)).setScale(scale, RoundingMode.HALF_UP);
  }

  /**
   * @return estimate + 1.96 * sqrt(variance), at {@code scale}.
   */
  public static BigDecimal upperBoundNormal95(BigDecimal estimate, BigDecimal variance, int scale) {
    return estimate.add(halfWidth(variance, scale)).setScale(scale, RoundingMode.HALF_UP);
  }

  /**
   * 1.96 times the standard deviation, with two guard digits.
   */
  private static BigDecimal halfWidth(BigDecimal variance, int scale) {
    // The root is truncated two places below the final scale, so the truncation stays below the
    // final rounding step. Example: variance 0.04 at scale 2 gives 1.96 * 0.2000 = 0.392.
    return Z95.multiply(BigFunctions.sqrt(variance, scale + 2));
  }

}
