package theory;

import distributions.SingleDistribution;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Set;

import support.Contexter;
import support.Logger;

/**
 * Bias, variance and confidence interval of a Shannon entropy estimate
 * obtained from samples of a mixture of distributions, and the allocation
 * of sample sizes among the components of that mixture.
 */

public class EstimateShannonEntropy {
  protected static final Contexter contexter = Contexter.getInstance();
  private static final Logger logger = Logger.getInstance();
  
  protected static int verbose = 5;

  /**
   * Computes the bias of the estimate of the Shannon entropy of the given
   * distribution obtained by using a plugin method but with samples from
   * a mixture of distributions, including the actual distribution 
   * {@code totalSingleDist}.
   * 
   * @param totalSingleDist  the actual distribution that the Shannon entropy is
   *                         being estimated from
   * @param listSubDists     the set of all other distributions
   * @param listSampleSizes  the list of samples sizes from the list of distributions;
   *                         null or zero entries are skipped.
   * @param listExecProbs    the probabilities of occurrences of the set of all
   *                         distributions in the mixture.
   * @return the bias of the Shannon entropy estimate, in base 2.
   */
  public static BigDecimal getBiasOfEstimatedShannonEntropy(SingleDistribution totalSingleDist, 
        SingleDistribution[] listSubDists, BigInteger[] listSampleSizes,
        BigDecimal[] listExecProbs) {
    // First, log the input in order to keep track of it:
    log("=========================================", 1);
    // log out data
    totalSingleDist.print("singleDist", 3);
    log(listSampleSizes, "listSampleSizes", 3);
    log(listExecProbs, "listExecProbs", 3);
    // also display subdists
    for (int i = 0; i < listSubDists.length; i++) {
      if (listSubDists[i] != null) {
        listSubDists[i].print("listSubDists[" + i + "]", 3);
      } // endIf
    } // endFor
    // Then compute:
    BigDecimal biasWithBaseE = BigDecimal.ZERO;
    // Entries of listSubDists are not null-checked here, unlike in the logging loop above. A null
    // R_i with a nonzero sample size and weight throws inside computeSumPhi.
    for (int i = 0; i < listSubDists.length; i++) {
      // skip if the sample size is null or zero:
      if (listSampleSizes[i] == null) {
        log("CAUTION(ESE59): listSampleSizes+[" + i + "] is null in getBiasOfEstimatedShannonEntropy.", 1);
      } // endIf
      // Components with no samples add no bias. listExecProbs and listSampleSizes must be at least
      // as long as listSubDists.
      if ((listSampleSizes[i] != null)
          && (listSampleSizes[i].compareTo(BigInteger.ZERO) != 0)) {
        // Example: q_i = 0.5, n_i = 100 gives 0.25/200 = 0.00125. This uses the context precision
        // as the scale (digits after the point), not as significant digits.
        BigDecimal ratio = listExecProbs[i].multiply(listExecProbs[i])
          .divide(BigDecimal.valueOf(2).multiply(new BigDecimal(listSampleSizes[i])),
              contexter.getContext().getPrecision(), BigDecimal.ROUND_HALF_UP);
        BigDecimal sumPhi = computeSumPhi(listSubDists[i], totalSingleDist, listExecProbs[i]);
        // The bias contribution of component i is q_i^2 / (2 n_i) * sum_x phi(d_ix, p_x), with the
        // sum in natural-log units.
        biasWithBaseE = biasWithBaseE.add(ratio.multiply(sumPhi));
      } // endIf
    } // endFor
    // convert to base 2:
    BigDecimal biasWithBase2 = biasWithBaseE.divide(BigFunctions.ln(BigDecimal.valueOf(2),
          contexter.getContext().getPrecision()), contexter.getContext().getPrecision(),
          BigDecimal.ROUND_HALF_UP);
    return biasWithBase2;
  }

  /**
   * Auxiliary routine for computing phi(d, p) = d * (1 - d) / p.
   * @param d  the value d_{i,x}.
   * @param p  the probability in the actual dist associated with said d_{i,x}.
   * @return phi(d, p)
   */
  protected static BigDecimal computePhi(BigDecimal d, BigDecimal p) {
    // phi(d, p) = d(1 - d)/p. Example: d = 0.2, p = 0.5 gives 0.16/0.5 = 0.32.
    BigDecimal phi = (d.multiply(BigDecimal.ONE.subtract(d)))
        .divide(p, contexter.getContext().getPrecision(), BigDecimal.ROUND_HALF_UP);
    // divide never returns null, so this branch cannot fire. A zero p throws ArithmeticException
    // instead, which is why callers filter out p_x = 0.
    if (phi == null) {
      log("ERROR(ESE86): phi is null for d = " + d + " p = " + p, 1);
    } // endIf
    return phi;
  }

  /**
   * Auxiliary routine for computing the sum_x (phi(d_ix, p_x)) term,
   * where d_ix is the probability of x in {@code Ri} divided by {@code execProb}.
   * @param Ri        a random variable with sample distribution R_i
   * @param P         a random variable with actual distribution P
   * @param execProb  the probability of {@code Ri} in the mixture
   * @return the sum_x (phi(d_ix, p_x)) term, or zero if {@code execProb} is zero.
   */
  protected static BigDecimal computeSumPhi(SingleDistribution Ri, 
      SingleDistribution P, BigDecimal execProb) {
    // A zero mixture weight would make d_ix = R_i(x)/q_i undefined, so the component contributes
    // nothing.
    if (execProb.compareTo(BigDecimal.ZERO) == 0) {
      return BigDecimal.ZERO;
    } else {
      BigDecimal sumPhi = BigDecimal.ZERO;
      for (String label : P.getLabels()) {
        BigDecimal px = P.getProbability(label);
        // A label absent from Ri gives a null dix, and is skipped below.
        BigDecimal dix = Ri.getProbability(label);
        if (dix != null) {
          dix = dix.divide(execProb, contexter.getContext().getPrecision(), BigDecimal.ROUND_HALF_UP);
        } // endIf
        if ((px != null)
            && (0 != px.compareTo(BigDecimal.ZERO))
            && (dix != null)) {
          BigDecimal phi = computePhi(dix, px);
          sumPhi = sumPhi.add(phi);
        } // endIf non-zero
      } // endFor label
      return sumPhi;
    } // endIf
  } // computeSumPhi()

  /**
   * Auxiliary routine for computing psi(d, p, pr) = d * (pr - d) / p.
   * @param d  the value d_{i,x}.
   * @param p  the probability in the actual dist associated with said d_{i,x}.
   * @param pr  the probability in the pr dist associated with said d_{i,x}.
   * @return psi(d, p, pr)
   */
  protected static BigDecimal computePsi(BigDecimal d, BigDecimal p, BigDecimal pr) {
    BigDecimal psi = (d.multiply(pr.subtract(d)))
        .divide(p, contexter.getContext().getPrecision(), BigDecimal.ROUND_HALF_UP);
    if (psi == null) {
      log("ERROR(ESE124): phi is null for d = " + d + " p = " + p + " p = " + pr, 1);
    } // endIf
    return psi;
  }

  /**
   * Auxiliary routine for computing the sum_x (psi(d_ix, p_x, pii_x)) term.
   * @param Ri        a random variable with sample distribution R_i
   * @param P         a random variable with actual distribution P
   * @param execProb  the probability of {@code Ri} in the mixture
   * @param pii       the distribution supplying the third argument of psi
   * @return the sum_x (psi(d_ix, p_x, pii_x)) term, or zero if {@code execProb} is zero.
   */
  protected static BigDecimal computeSumPsi(SingleDistribution Ri, 
      SingleDistribution P, BigDecimal execProb, SingleDistribution pii) {
    if (execProb.compareTo(BigDecimal.ZERO) == 0) {
      return BigDecimal.ZERO;
    } else {
      BigDecimal sumPsi = BigDecimal.ZERO;
      for (String label : P.getLabels()) {
        BigDecimal px = P.getProbability(label);
        // A label absent from Ri gives a null dix, and is skipped below.
        BigDecimal dix = Ri.getProbability(label);
        if (dix != null) {
          dix = dix.divide(execProb, contexter.getContext().getPrecision(), BigDecimal.ROUND_HALF_UP);
        } // endIf
        // A label absent from pii has probability zero there.
        BigDecimal piix = pii.getProbability(label);
        if (piix == null) {
          piix = BigDecimal.ZERO;
        } // endIf
        if ((px != null)
            && (0 != px.compareTo(BigDecimal.ZERO))
            && (dix != null)) {
          BigDecimal psi = computePsi(dix, px, piix);
          sumPsi = sumPsi.add(psi);
        } // endIf non-zero
      } // endFor label
      return sumPsi;
    } // endIf
  } // computeSumPsi()

  /**
   * Computes the variance of the entropy estimate.
   * @param totalSingleDist  a true distribution from which to estimate the Shannon entropy
   * @param listSubDists     a list of all other distributions, R_0, R_1, ..., R_l
   * @param listSampleSizes  n_0, n_1, ..., n_l
   * @param listExecProbs    q_0, q_1, ..., q_l
   * @return the variance associated with the estimate of H, in base 2.
   */
  public static BigDecimal getVarianceOfEstimatedShannonEntropy(SingleDistribution totalSingleDist, 
      SingleDistribution[] listSubDists, BigInteger[] listSampleSizes,
      BigDecimal[] listExecProbs) {
    // first obtain collection of labels:
    Set<String> domain = totalSingleDist.getLabels();
    // then compute variance term:
    BigDecimal varianceWithBaseE = BigDecimal.ZERO;
    for (int i = 0; i < listSubDists.length; i++) {
      // Null or zero sample sizes are skipped without a log message, unlike in the bias routine.
      if ((listSampleSizes[i] != null)
          && (listSampleSizes[i].compareTo(BigInteger.ZERO) != 0)) {
        // Here the denominator is n_i alone. The bias term uses 2 * n_i.
        BigDecimal ratio = listExecProbs[i].multiply(listExecProbs[i])
          .divide(new BigDecimal(listSampleSizes[i]),
              contexter.getContext().getPrecision(), BigDecimal.ROUND_HALF_UP);
        BigDecimal v1 = BigDecimal.ZERO;
        BigDecimal v2 = BigDecimal.ZERO;
        for (String label : domain) {
          BigDecimal px = totalSingleDist.getProbability(label);
          BigDecimal dix = listSubDists[i].getProbability(label);
          if ((px != null)
              && (0 != px.compareTo(BigDecimal.ZERO))
              && (dix != null)) {
            // 1 + ln p_x is the derivative of -p ln p with respect to p, up to sign. The sign
            // drops out once squared.
            BigDecimal log = BigDecimal.ONE
              .add(BigFunctions.ln(px, contexter.getContext().getPrecision()));
            v1 = v1.add(dix.multiply(log).multiply(log));
            v2 = v2.add(dix.multiply(log));
          } // endIf non-zero
        } // endFor
        // Var[l] = E[l^2] - (E[l])^2 under R_i, scaled by q_i^2 / n_i. Unlike the bias, this uses
        // R_i's raw probabilities, not d_ix divided by q_i.
        BigDecimal var = (v1.subtract(v2.multiply(v2))).multiply(ratio);
        varianceWithBaseE = varianceWithBaseE.add(var);
      } // endIf
    } // endFor
    // correct for new scale:
    BigDecimal logE2 = BigFunctions.ln(BigDecimal.valueOf(2),
        contexter.getContext().getPrecision());
    // Variance scales with the square of the log base, so the conversion divides by (ln 2)^2, not
    // by ln 2 as the bias does.
    BigDecimal varianceWithBase2 = varianceWithBaseE
      .divide(logE2.multiply(logE2),
          contexter.getContext().getPrecision(), BigDecimal.ROUND_HALF_UP);
    log(" varianceWithBase2 = " + varianceWithBase2, 5);
    return varianceWithBase2;
  } // getVarianceOfEstimatedShannonEntropy()


  /**
   * Returns the 95% confidence interval on the Shannon entropy estimate obtained by 
   * estimating Shannon entropy from {@code totalSingleDist} using
   * a plugin method but with samples from a mixture of distributions, including the 
   * actual distribution {@code totalSingleDist}, combined with correction for bias.
   * 
   * @see #getVarianceOfEstimatedShannonEntropy(SingleDistribution, SingleDistribution[], BigInteger[], BigDecimal[]) 
   * 
   * @param MICorrectedPointEstimate  the corrected point estimate for the Shannon entropy
   * @param totalSingleDist  a distribution from which to estimate Shannon entropy
   * @param listSubDists     a list of all other distributions, R_1, ..., R_l
   * @param listSampleSizes  n_0, n_1, ..., n_l
   * @param listExecProbs    q_0, q_1, ..., q_l
   * @return an array of two BigDecimals, with the first being the lower bound
   *         (not below zero) and the second being the upper bound on the 95%
   *         confidence interval.
   */
  public static BigDecimal[] getCorrectedShannonEntropyConfidenceInterval(BigDecimal MICorrectedPointEstimate,
        SingleDistribution totalSingleDist,
        SingleDistribution[] listSubDists, BigInteger[] listSampleSizes,
        BigDecimal[] listExecProbs) {
    // The bias is not subtracted here; the point estimate passed in is expected to be already
    // corrected.
    BigDecimal variance = getVarianceOfEstimatedShannonEntropy(totalSingleDist,
        listSubDists, listSampleSizes, listExecProbs);
    // calculate bounds for two-sided 95% confidence interval:
    BigDecimal[] interval = new BigDecimal[2];
    int scale = contexter.getContext().getPrecision();
    // create the lower bound:
    interval[0] = Statistics.lowerBoundNormal95(MICorrectedPointEstimate, variance, scale).max(BigDecimal.ZERO);
    // now generate upper bound:
    interval[1] = Statistics.upperBoundNormal95(MICorrectedPointEstimate, variance, scale);
    return interval;
  } // getCorrectedShannonEntropyConfidenceInterval()


  /**
   * Initialize the sampling process with sample sizes proportional to the
   * sums of probabilities of the distributions.
   * @param totalSampleSize  the a-priori determined total number of samples 
   *                         to be run during the sampling process
   * @param listSubDists  the full list of all distributions, including the first
   * @return an array {@code listSampleSizes} of sample sizes such that each
   *         corresponds to the fraction of the total distribution, rounded,
   *         with the first entry zero.
   */
  public static BigInteger[] initializeSampleSizes(BigInteger totalSampleSize, SingleDistribution[] listSubDists) {
    int numOfComponents = listSubDists.length;
    BigDecimal[] ratios = new BigDecimal[numOfComponents];
    // Index 0 is set but never read below. R_0 is excluded from the mass sum and always gets size
    // zero.
    ratios[0] = BigDecimal.ONE;
    // then normalize everything:
    BigDecimal sumProbs = BigDecimal.ZERO;
    for (int i = 1; i < numOfComponents; i++) {
      // obtain sum of probabilities for this distribution:
      ratios[i] = listSubDists[i].getSumOfProbabilities();
      sumProbs = sumProbs.add(ratios[i]);
    } // endFor
    // generate new array, using new-normalized probabilities:
    BigInteger[] listSampleSizes = new BigInteger[numOfComponents];
    // R_0 not used for actual sampling
    listSampleSizes[0] = BigInteger.ZERO;
    // normalize for affected distributions:
    for (int i = 1; i < numOfComponents; i++) {
      // If every component from index 1 on has zero mass, all sizes are zero, which avoids
      // division by zero.
      if (sumProbs.compareTo(BigDecimal.ZERO) == 0) {
        listSampleSizes[i] = BigInteger.ZERO;
      } else {
        // Share of the total in proportion to each distribution's probability mass. Adding 0.5
        // before toBigInteger (which truncates) rounds half up for non-negative values. Example:
        // 100 * 0.3 / 0.9 = 33.33, plus 0.5 is 33.83, giving 33.
        listSampleSizes[i] = (new BigDecimal(totalSampleSize)).multiply(ratios[i]) 
          .divide(sumProbs, contexter.getContext().getPrecision(), BigDecimal.ROUND_HALF_UP)
          .add(BigDecimal.valueOf(.5)).toBigInteger();  // round instead of truncate
      } // endIf nonzero
    } // endFor
    return listSampleSizes;
  } // initializeSampleSizes()

  /**
   * Computes, for each distribution R_i with i >= 1,
   * q_i^2 * (sum_x d_ix * (1 + ln p_x)^2 - (sum_x d_ix * (1 + ln p_x))^2),
   * the information to use for updating the sample sizes.
   * Exits the program if {@code totalSingleDist} is null.
   */
  private static BigDecimal[] getInfoForUpdatingSampleSizes(SingleDistribution totalSingleDist,
        SingleDistribution[] listSubDists, BigDecimal[] listExecProbs) {
    if (totalSingleDist == null) {
      log("ERROR(ESE239): totalSingleDist is null in getInfoForUpdatingSampleSizes.", 1);
      // Terminates the whole JVM rather than returning. Callers cannot recover from a null total
      // distribution.
      System.exit(1);
    }
    Set<String> domain = totalSingleDist.getLabels();
    // then compute scale of variance for each subdist:
    BigDecimal[] scaleOfVariances = new BigDecimal[listSubDists.length]; // includes R_0
    // R_0 does not participate:
    scaleOfVariances[0] = BigDecimal.ZERO;
    // then do the comp for each subdist:
    for (int i = 1; i < listSubDists.length; i++) {
      BigDecimal square = listExecProbs[i].multiply(listExecProbs[i]);
      BigDecimal v1 = BigDecimal.ZERO;
      BigDecimal v2 = BigDecimal.ZERO;
      for (String label : domain) {
        BigDecimal px = totalSingleDist.getProbability(label);
        BigDecimal dix = listSubDists[i].getProbability(label);
        if ((px != null)
            && (0 != px.compareTo(BigDecimal.ZERO))
            && (dix != null)) {
          BigDecimal log = BigDecimal.ONE
            .add(BigFunctions.ln(px, contexter.getContext().getPrecision()));
          v1 = v1.add(dix.multiply(log).multiply(log));
          v2 = v2.add(dix.multiply(log));
        } // endIf non-zero
      } // endFor
      // Per-component variance scale q_i^2 * (E[l^2] - E[l]^2), with l = 1 + ln p_x under R_i.
      // Unlike the variance routine, it is not divided by n_i and not converted to base 2. Only
      // the ratios matter to the caller.
      scaleOfVariances[i] = (v1.subtract(v2.multiply(v2))).multiply(square);
    } // endFor
    return scaleOfVariances;
  } // getInfoForUpdatingSampleSizes()

  /**
   * Re-calibrate the corresponding list of sample sizes
   * using total sampleSize, prior sample sizes, according to 
   * the newly-updated estimate of the total distribution, and presuming
   * that a new round of sampling will occur after this call.
   * @param totalSampleSize  the a-priori determined total number of samples
   *                         in all rounds of the Monte Carlo process
   * @param usedSampleSizes  the sample sizes that have been used previously
   *                         in the Monte Carlo process
   * @param totalSingleDist  the total distribution, with R_0 added to
   *                         all other samples
   * @param listSubDists     a list of all other distributions, R_1, ..., R_k (inclusive)
   * @param listExecProbs    q_1, ..., q_k (inclusive)
   * @return an array {@code listSampleSizes} of the additional sample sizes
   *         for each distribution, i.e., the new target sizes minus
   *         {@code usedSampleSizes}.
   */
  public static BigInteger[] updateSampleSizes(BigInteger totalSampleSize, BigInteger[] usedSampleSizes, 
        SingleDistribution totalSingleDist, SingleDistribution[] listSubDists, BigDecimal[] listExecProbs) {
    int numOfComponents = listSubDists.length;
    log("   numOfComponents = " + numOfComponents, 3);
    BigDecimal totalSampleSizeBD = new BigDecimal(totalSampleSize);
    // A. scale of the variance contributed by each subdist:
    BigDecimal[] scaleOfVariances = getInfoForUpdatingSampleSizes(totalSingleDist,
        listSubDists, listExecProbs);
    // B. square roots of the scales and their sum:
    BigDecimal[] sqrtScales = new BigDecimal[numOfComponents];
    // R_0 not used for sampling
    sqrtScales[0] = BigDecimal.ZERO;
    BigDecimal sumSqrtScales = BigDecimal.ZERO;
    for (int i = 1; i < numOfComponents; i++) {
      log("   scaleOfVariances[" + i + "] = " + scaleOfVariances[i], 3);
      // Splitting in proportion to square roots of the per-component variance scales is
      // Neyman-style allocation. Example: scales 4 and 1 give roots 2 and 1, so a total of 90
      // splits 60/30.
      sqrtScales[i] = BigFunctions.sqrt(
          scaleOfVariances[i], contexter.getContext().getPrecision());
      sumSqrtScales = sumSqrtScales.add(sqrtScales[i]);
    } // endFor
    // C. n(i) = totalSampleSize * sqrtScales(i) / sumSqrtScales,
    //    but never below the sample size already used:
    BigDecimal[] listSampleSizesBD = new BigDecimal[numOfComponents];
    // R_0 not used for actual sampling
    listSampleSizesBD[0] = BigDecimal.ZERO;
    BigDecimal sumSampleSizes = BigDecimal.ZERO;
    for (int i = 1; i < numOfComponents; i++) {
      // If every scale is zero, no component gets a share beyond what it used, and the division by
      // zero is avoided.
      if (sumSqrtScales.compareTo(BigDecimal.ZERO) == 0) {
        listSampleSizesBD[i] = new BigDecimal(usedSampleSizes[i]);
      } else {
        listSampleSizesBD[i] = sqrtScales[i].multiply(totalSampleSizeBD)
          .divide(sumSqrtScales, contexter.getContext().getPrecision(), BigDecimal.ROUND_HALF_UP);
        // sampleSizesBD[i] >= used[i]
        listSampleSizesBD[i] = listSampleSizesBD[i].max(new BigDecimal(usedSampleSizes[i]));
        sumSampleSizes = sumSampleSizes.add(listSampleSizesBD[i]);
      } // endIf nonzero
    } // endFor
    // see if the sum exceeds the total sample size:
    BigDecimal diff = sumSampleSizes.subtract(totalSampleSizeBD);
    // When the targets overshoot the total, because the floors at usedSampleSizes raised some
    // entries, the total is cut by the excess and the split is redone once. Example: total 100,
    // targets 70 and 40 (raised from 30), so the excess is 10 and the split is redone over 90. The
    // redone split can still overshoot, and sumSampleSizes keeps its old value and is added onto,
    // so it no longer equals the sum.
    if (diff.compareTo(BigDecimal.ZERO) > 0) {
      // scale down by the excess and recompute once:
      totalSampleSizeBD = totalSampleSizeBD.subtract(diff);
      for (int i = 1; i < numOfComponents; i++) {
        if (sumSqrtScales.compareTo(BigDecimal.ZERO) == 0) {
          listSampleSizesBD[i] = new BigDecimal(usedSampleSizes[i]);
        } else {
          listSampleSizesBD[i] = sqrtScales[i].multiply(totalSampleSizeBD)
            .divide(sumSqrtScales, contexter.getContext().getPrecision(), BigDecimal.ROUND_HALF_UP);
          // sampleSizesBD[i] >= used[i]
          listSampleSizesBD[i] = listSampleSizesBD[i].max(new BigDecimal(usedSampleSizes[i]));
          sumSampleSizes = sumSampleSizes.add(listSampleSizesBD[i]);
        } // endIf nonzero
      } // endFor
    } // endIf
    //// Ok, now return the resulting array:
    BigInteger[] listSampleSizes = new BigInteger[numOfComponents];
    for (int i = 0; i < numOfComponents; i++) {
      // Each entry is the new target minus what was already used, so it is the extra count for the
      // next round. The max() against usedSampleSizes keeps it from going negative, and truncation
      // toward zero can only lower it by less than one. Entry 0 is 0 - used[0], which is zero only
      // when used[0] is zero.
      listSampleSizes[i] = listSampleSizesBD[i].toBigInteger().subtract(usedSampleSizes[i]);
    } // endFor
    return listSampleSizes;
  } // updateSampleSizes() 

  private static void log(Object aObject, int level) {
    logger.log(String.valueOf(aObject), level);
  }

  private static void log(Object[] array, String name, int level) {
    logger.log(array, name, level);
  }
}
