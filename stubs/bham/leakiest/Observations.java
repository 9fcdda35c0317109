// Stand-in for leakiEst, which no package registry serves: only the members this project calls.
package bham.leakiest;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Observed pairs of an input and an output, counted per pair.
 */
public class Observations {

  private final LinkedHashSet<String> inputNames = new LinkedHashSet<String>();
  private final LinkedHashSet<String> outputNames = new LinkedHashSet<String>();
  private final LinkedHashMap<String, LinkedHashMap<String, Integer>> counts =
      new LinkedHashMap<String, LinkedHashMap<String, Integer>>();
  private int sampleCount = 0;

  public Observations() {
  }

  public void addObservation(String input, String output) {
    inputNames.add(input);
    outputNames.add(output);
    counts.computeIfAbsent(input, k -> new LinkedHashMap<String, Integer>()).merge(output, 1, Integer::sum);
    sampleCount++;
  }

  /**
   * @return the distinct inputs, in the order first seen.
   */
  public String[] getInputNames() {
    return inputNames.toArray(new String[0]);
  }

  /**
   * @return the distinct outputs, in the order first seen.
   */
  public String[] getOutputNames() {
    return outputNames.toArray(new String[0]);
  }

  /**
   * @return a map from input to output to the number of times the pair was observed.
   */
  public LinkedHashMap<String, LinkedHashMap<String, Integer>> getObservationsMatrixMap() {
    return counts;
  }

  /**
   * @return the number of observations added.
   */
  public int getSampleCount() {
    return sampleCount;
  }

}
