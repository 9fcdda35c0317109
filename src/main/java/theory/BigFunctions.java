package theory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Functions on BigDecimal values that java.math does not offer at a given scale:
 * the natural logarithm and the square root.
 */
public class BigFunctions {

  /**
   * Computes the natural logarithm of x > 0, to {@code scale} digits after the point.
   * x is written as m * 2^k with m in [1, 2), and ln m = 2 atanh((m - 1)/(m + 1)).
   * @param x      a positive value
   * @param scale  the digits after the point in the result
   * @return ln x, rounded half up at {@code scale}.
   */
  public static BigDecimal ln(BigDecimal x, int scale) {
    // Zero throws rather than giving minus infinity, so callers must leave out zero probabilities.
    if (x.signum() <= 0) {
      throw new ArithmeticException("ln of a value that is not positive: " + x);
    }
    // Working scale with guard digits, for the series and for k * ln 2.
    int work = scale + 10;
    BigDecimal two = BigDecimal.valueOf(2);
    int k = 0;
    BigDecimal m = x;
    // Halving or doubling is exact in decimal, so m keeps every digit of x.
    while (m.compareTo(two) >= 0) {
      m = m.divide(two);
      k++;
    } // endWhile
    while (m.compareTo(BigDecimal.ONE) < 0) {
      m = m.multiply(two);
      k--;
    } // endWhile
    BigDecimal result = lnNearOne(m, work);
    if (k != 0) {
      // ln 2 = 2 atanh(1/3), taken with enough digits for the factor k.
      int digitsOfK = String.valueOf(Math.abs(k)).length();
      // For m = 2, z is 1/3.
      BigDecimal ln2 = lnNearOne(two, work + digitsOfK);
      result = result.add(ln2.multiply(BigDecimal.valueOf(k)));
    } // endIf
    // Rounded once, here, from the working scale.
    return result.setScale(scale, RoundingMode.HALF_UP);
  }

  /**
   * Computes ln m for m in [1, 2] by the series 2 (z + z^3/3 + z^5/5 + ...), z = (m - 1)/(m + 1),
   * which lies in [0, 1/3].
   */
  private static BigDecimal lnNearOne(BigDecimal m, int work) {
    BigDecimal z = m.subtract(BigDecimal.ONE)
      .divide(m.add(BigDecimal.ONE), work, RoundingMode.HALF_UP);
    BigDecimal zSquare = z.multiply(z).setScale(work, RoundingMode.HALF_UP);
    BigDecimal power = z;
    BigDecimal sum = BigDecimal.ZERO;
    BigDecimal epsilon = BigDecimal.ONE.movePointLeft(work);
    // Each step multiplies power by z^2 <= 1/9, so the loop ends after about work terms at most.
    // For m = 1, z = 0 and the loop never runs, so ln 1 = 0.
    for (int n = 1; power.compareTo(epsilon) >= 0; n += 2) {
      sum = sum.add(power.divide(BigDecimal.valueOf(n), work, RoundingMode.HALF_UP));
      power = power.multiply(zSquare).setScale(work, RoundingMode.HALF_UP);
    } // endFor
    return sum.multiply(BigDecimal.valueOf(2));
  }

  /**
   * Computes the square root of x >= 0, to {@code scale} digits after the point.
   * @param x      a value not below zero
   * @param scale  the digits after the point in the result (zero or more)
   * @return sqrt(x), truncated at {@code scale}; sqrt(0) is 0.
   */
  public static BigDecimal sqrt(BigDecimal x, int scale) {
    // BigInteger.sqrt throws ArithmeticException for a negative value.
    // floor(sqrt(x * 10^(2 scale))) / 10^scale, exact on the integer part.
    BigInteger shifted = x.movePointRight(2 * scale).toBigInteger();
    // Example: x = 2, scale 3 shifts to 2000000, whose floor root is 1414, giving 1.414.
    return new BigDecimal(shifted.sqrt(), scale);
  }

}
