package distributions;

import java.math.BigDecimal;
import java.util.Map;

/**
 * A joint distribution p(sec, obs), held as a map of secrets to maps of observables
 * to their probabilities.
 */
public class JointDistribution {

  private final Map<String, Map<String, BigDecimal>> jointProbMap;


  /**
   * @param secretLabels      the secret labels, in their order
   * @param observableLabels  the observable labels, in their order
   * @param jointProbMap      the probability of each secret and observable
   */
  public JointDistribution(String[] secretLabels, String[] observableLabels,
      Map<String, Map<String, BigDecimal>> jointProbMap) {
    // Only the map is stored, by reference, so later changes to it show here; both label arrays
    // are dropped.
    this.jointProbMap = jointProbMap;
  }


  /**
   * @return p(secret, observable), or null if the map holds no value for the pair.
   */
  public BigDecimal getProbability(String secret, String observable) {
    Map<String, BigDecimal> observableProbMap = this.jointProbMap.get(secret);
    // An unknown secret gives null, just as an unknown observable does below.
    if (observableProbMap == null) {
      return null;
    } // endIf
    return observableProbMap.get(observable);
  }

}
