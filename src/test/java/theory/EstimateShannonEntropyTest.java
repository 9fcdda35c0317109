/*
 * Checks the bias, variance, confidence interval and sample-size allocation of the mixture entropy
 * estimator against values worked by hand or in double arithmetic. The estimator reports bits, so
 * nat values are divided by ln 2, or by its square for the variance. Sizes, parts and masses share
 * one index, with 0 for the unsampled R_0. A twenty-digit context is set before every test.
 */
package theory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import distributions.SingleDistribution;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import support.Contexter;

/**
 * P = (a 1/2, b 1/4, c 1/8, d 1/8), whose entropy is 1.75 bits, sampled as a mixture of
 * R_0 (not sampled), R_1 holding a and b (q_1 = 3/4) and R_2 holding c and d (q_2 = 1/4).
 */
class EstimateShannonEntropyTest {

  /**
   * This is ln 2 to 30 digits, more than the 20-digit scale at which the bias is compared.
   */
  private static final BigDecimal LN2 = new BigDecimal("0.693147180559945309417232121458");

  private SingleDistribution p;
  private SingleDistribution[] parts;
  private BigDecimal[] q;

  /**
   * Builds a distribution from alternating label and probability strings. Called with no
   * arguments, it gives the empty part used for R_0.
   */
  private static SingleDistribution dist(String... labelsAndProbs) {
    String[] labels = new String[labelsAndProbs.length / 2];
    Map<String, BigDecimal> probs = new LinkedHashMap<String, BigDecimal>();
    for (int i = 0; i < labels.length; i++) {
      labels[i] = labelsAndProbs[2 * i];
      probs.put(labels[i], new BigDecimal(labelsAndProbs[2 * i + 1]));
    }
    return new SingleDistribution(labels, probs);
  }

  /**
   * Wraps longs as BigIntegers, the type the estimator takes for sample sizes.
   */
  private static BigInteger[] sizes(long... n) {
    BigInteger[] sizes = new BigInteger[n.length];
    for (int i = 0; i < n.length; i++) sizes[i] = BigInteger.valueOf(n[i]);
    return sizes;
  }

  /** Var contribution q^2/n * (sum d l^2 - (sum d l)^2), l = 1 + ln p, in nats. */
  private static double varianceTerm(double q, long n, double[] d, double[] px) {
    double v1 = 0, v2 = 0;
    for (int i = 0; i < d.length; i++) {
      double l = 1 + Math.log(px[i]);
      v1 += d[i] * l * l;
      v2 += d[i] * l;
    }
    return q * q / n * (v1 - v2 * v2);
  }

  @BeforeEach
  void setUp() {
    Contexter.getInstance().setContext(new MathContext(20));
    p = dist("a", "0.5", "b", "0.25", "c", "0.125", "d", "0.125");
    // The parts cover P without overlap, so their masses 0, 0.75 and 0.25 equal q.
    parts = new SingleDistribution[] {dist(), dist("a", "0.5", "b", "0.25"), dist("c", "0.125", "d", "0.125")};
    q = new BigDecimal[] {BigDecimal.ZERO, new BigDecimal("0.75"), new BigDecimal("0.25")};
  }

  @Test
  void biasOfDisjointMixtureMatchesHandValueToTheContextScale() {
    // R_1: 0.75^2/(2*30) * (4/9 + 8/9) = 0.0125; R_2: 0.25^2/(2*10) * (2 + 2) = 0.0125.
    BigDecimal bias = EstimateShannonEntropy.getBiasOfEstimatedShannonEntropy(p, parts, sizes(0, 30, 10), q);
    // The two parts give 0.0125 + 0.0125 = 0.025 nats, which is turned into bits at scale 20 and
    // compared within 1e-19.
    BigDecimal expected = new BigDecimal("0.025").divide(LN2, 20, RoundingMode.HALF_UP);
    assertTrue(bias.subtract(expected).abs().compareTo(new BigDecimal("1e-19")) <= 0, bias.toString());
  }

  @Test
  void biasSkipsPartsWithNullOrZeroSampleSize() {
    // Size 0 for R_0 and null for R_2 both make the part count for nothing, leaving only R_1's
    // 0.0125 nats.
    BigInteger[] n = {BigInteger.ZERO, BigInteger.valueOf(30), null};
    BigDecimal bias = EstimateShannonEntropy.getBiasOfEstimatedShannonEntropy(p, parts, n, q);
    assertEquals(0.0125 / Math.log(2), bias.doubleValue(), 1e-15);
  }

  @Test
  void varianceOfDisjointMixtureMatchesHandValue() {
    // The hand value is the sum of the two part terms in nats squared, hence the division by (ln
    // 2)^2 below.
    double nats = varianceTerm(0.75, 30, new double[] {0.5, 0.25}, new double[] {0.5, 0.25})
        + varianceTerm(0.25, 10, new double[] {0.125, 0.125}, new double[] {0.125, 0.125});
    BigDecimal variance = EstimateShannonEntropy.getVarianceOfEstimatedShannonEntropy(p, parts, sizes(0, 30, 10), q);
    assertEquals(nats / (Math.log(2) * Math.log(2)), variance.doubleValue(), 1e-15);
  }

  @Test
  void intervalIsEstimatePlusMinus196StandardDeviationsWithLowerBoundNotBelowZero() {
    BigInteger[] n = sizes(0, 30, 10);
    // The sd comes from the estimator's own variance, so this test checks only the interval's
    // form, 1.96 standard deviations either side.
    double sd = Math.sqrt(EstimateShannonEntropy.getVarianceOfEstimatedShannonEntropy(p, parts, n, q).doubleValue());
    BigDecimal[] interval = EstimateShannonEntropy.getCorrectedShannonEntropyConfidenceInterval(
        new BigDecimal("1.75"), p, parts, n, q);
    assertEquals(1.75 - 1.96 * sd, interval[0].doubleValue(), 1e-12);
    assertEquals(1.75 + 1.96 * sd, interval[1].doubleValue(), 1e-12);

    BigDecimal[] nearZero = EstimateShannonEntropy.getCorrectedShannonEntropyConfidenceInterval(
        new BigDecimal("0.01"), p, parts, n, q);
    // With estimate 0.01 the lower bound is expected to come back as zero, while the upper bound
    // is still 0.01 + 1.96 sd.
    assertEquals(0, nearZero[0].signum());
    assertEquals(0.01 + 1.96 * sd, nearZero[1].doubleValue(), 1e-12);
  }

  @Test
  void initialSizesAreProportionalToMassRoundedWithR0AtZero() {
    // A total of 40 split by masses 0.75 and 0.25 gives 30 and 10, and R_0 gets 0.
    assertArrayEquals(sizes(0, 30, 10), EstimateShannonEntropy.initializeSampleSizes(BigInteger.valueOf(40), parts));
    // 100 * 0.3/0.9 = 33.3 and 100 * 0.6/0.9 = 66.7 round to 33 and 67.
    SingleDistribution[] thirds = {dist(), dist("a", "0.3"), dist("b", "0.6")};
    assertArrayEquals(sizes(0, 33, 67), EstimateShannonEntropy.initializeSampleSizes(BigInteger.valueOf(100), thirds));
  }

  @Test
  void initialSizesAreAllZeroWhenEveryMassIsZero() {
    SingleDistribution[] empty = {dist("a", "0.5"), dist("a", "0"), dist("b", "0")};
    // R_0's mass of 0.5 still earns it no samples. Both sampled parts have mass 0, so every size
    // comes out 0.
    assertArrayEquals(sizes(0, 0, 0), EstimateShannonEntropy.initializeSampleSizes(BigInteger.valueOf(40), empty));
  }

  @Test
  void updateSplitsByRootOfVarianceScaleLessWhatWasUsed() {
    // sqrt scales: q_i * sqrt(sum d l^2 - (sum d l)^2), as in the variance without 1/n_i.
    double s1 = Math.sqrt(varianceTerm(0.75, 1, new double[] {0.5, 0.25}, new double[] {0.5, 0.25}));
    double s2 = Math.sqrt(varianceTerm(0.25, 1, new double[] {0.125, 0.125}, new double[] {0.125, 0.125}));
    // Each target is floor(40 * s_i / (s1 + s2)). The returned values are the extra samples, the
    // target less the 5 already used per part.
    BigInteger[] more = EstimateShannonEntropy.updateSampleSizes(BigInteger.valueOf(40), sizes(0, 5, 5), p, parts, q);
    assertEquals(0, more[0].intValue());
    assertEquals((long) Math.floor(40 * s1 / (s1 + s2)) - 5, more[1].longValue());
    assertEquals((long) Math.floor(40 * s2 / (s1 + s2)) - 5, more[2].longValue());
  }

  @Test
  void updateNeverGivesLessThanUsedAndResplitsTheExcess() {
    double s1 = Math.sqrt(varianceTerm(0.75, 1, new double[] {0.5, 0.25}, new double[] {0.5, 0.25}));
    double s2 = Math.sqrt(varianceTerm(0.25, 1, new double[] {0.125, 0.125}, new double[] {0.125, 0.125}));
    // R_2 already used 20, above its share of 40; the excess over 40 is taken off the total once.
    BigInteger[] more = EstimateShannonEntropy.updateSampleSizes(BigInteger.valueOf(40), sizes(0, 0, 20), p, parts, q);
    double first = 40 * s1 / (s1 + s2);
    // R_2's share of 40 is 40 - first, so excess is how far its 20 used goes past that share. R_1
    // then gets its share of the reduced total.
    double excess = first + 20 - 40;
    assertEquals((long) Math.floor((40 - excess) * s1 / (s1 + s2)), more[1].longValue());
    // R_2 gets nothing more, since it already used more than its share.
    assertEquals(0, more[2].intValue());
    // Every scale zero: the targets stay at what was used, so nothing more and nothing negative.
    BigDecimal[] noWeight = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
    assertArrayEquals(sizes(0, 0, 0), EstimateShannonEntropy.updateSampleSizes(BigInteger.valueOf(40), sizes(0, 5, 5), p, parts, noWeight));
  }

  @Test
  void sumPsiSkipsLabelsMissingFromRi() {
    // R_1 lacks c and d. a: d = 2/3, psi = 2/3 * (0.5 - 2/3) / 0.5;
    // b: d = 1/3, psi = 1/3 * (0.25 - 1/3) / 0.25.
    BigDecimal sum = EstimateShannonEntropy.computeSumPsi(parts[1], p, q[1], dist("a", "0.5", "b", "0.25"));
    // The two psi values are -2/9 and -1/9, which sum to -1/3.
    assertEquals(-2.0 / 9 - 1.0 / 9, sum.doubleValue(), 1e-15);
  }

}
