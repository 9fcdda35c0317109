package distributions;

import java.math.BigDecimal;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import support.Logger;

/**
 * A distribution over one domain of labels, each label with its probability.
 * The probabilities need not sum to one: a part R_i of a mixture holds only its share q_i.
 */
public class SingleDistribution {

  /**
   * The labels of the domain, in the order given.
   */
  private final Set<String> labels;

  /**
   * The probability of each label.
   */
  private final Map<String, BigDecimal> probMap;


  /**
   * @param labels   the labels of the domain, in their order
   * @param probMap  the probability of each label
   */
  public SingleDistribution(String[] labels, Map<String, BigDecimal> probMap) {
    // The LinkedHashSet keeps the given order and drops repeated labels, so a label that is listed
    // twice counts once in the sum.
    this.labels = new LinkedHashSet<String>();
    for (String label : labels) {
      this.labels.add(label);
    } // endFor
    // Stored by reference. getProbability answers for labels outside the domain, but the sum and
    // print ignore them.
    this.probMap = probMap;
  }


  /**
   * @return the labels of the domain, in their order.
   */
  public Set<String> getLabels() {
    // This is the live set, not a copy.
    return this.labels;
  }


  /**
   * @return the probability of the given label, or null if this distribution does not hold it.
   */
  public BigDecimal getProbability(String label) {
    return this.probMap.get(label);
  }


  /**
   * @return the sum of the probabilities of all labels, i.e. the mass of this distribution.
   */
  public BigDecimal getSumOfProbabilities() {
    BigDecimal sum = BigDecimal.ZERO;
    for (String label : this.labels) {
      BigDecimal prob = this.probMap.get(label);
      // A label with no value in the map adds nothing; an empty domain, such as R_0, sums to 0.
      if (prob != null) {
        sum = sum.add(prob);
      } // endIf
    } // endFor
    return sum;
  }


  /**
   * Logs one line per label, "  name[label] = p.", at the given level.
   */
  public void print(String name, int level) {
    Logger logger = Logger.getInstance();
    for (String label : this.labels) {
      logger.log("  " + name + "[" + label + "] = " + this.probMap.get(label) + ".", level);
    } // endFor
  }

}
