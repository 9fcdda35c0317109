package distributions;

import java.util.Map;

/**
 * The frequencies of observed pairs of a secret and an observable, held as a map of secrets
 * (rows) to maps of observables (columns) to their counts.
 */
public class JointFrequencyDistribution {

  private final String[] observableLabels;
  private final Map<String, Map<String, Integer>> jointFreqMap;


  /**
   * @param secretLabels      the secret labels, in their order
   * @param observableLabels  the observable labels, in their order
   * @param jointFreqMap      the count of each secret and observable
   */
  public JointFrequencyDistribution(String[] secretLabels, String[] observableLabels,
      Map<String, Map<String, Integer>> jointFreqMap) {
    // secretLabels is not kept. The array and the map are stored by reference.
    this.observableLabels = observableLabels;
    this.jointFreqMap = jointFreqMap;
  }


  /**
   * @return the observable labels, in their order.
   */
  public String[] getObservableLabels() {
    // This is the stored array itself, so changing it changes this object.
    return this.observableLabels;
  }


  /**
   * @return the number of times the pair was observed, 0 if it never was.
   */
  public int getFrequency(String secret, String observable) {
    Map<String, Integer> observableFreqMap = this.jointFreqMap.get(secret);
    // Unlike JointDistribution, an unknown secret or observable gives 0 rather than null.
    if (observableFreqMap == null) {
      return 0;
    } // endIf
    return observableFreqMap.getOrDefault(observable, 0);
  }

}
