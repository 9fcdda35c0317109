// Stand-in for leakiEst, which no package registry serves: only the members this project calls.
package bham.leakiest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A discrete probability distribution over named states, kept in the order they were read.
 */
public class ProbDist {

  private final State[] states;
  private final Map<String, Double> probs = new LinkedHashMap<String, Double>();

  ProbDist(State[] states, double[] probabilities) {
    this.states = states;
    for (int i = 0; i < states.length; i++) {
      this.probs.put(states[i].stringState(), probabilities[i]);
    }
  }

  /**
   * @return the number of states.
   */
  public int sizeSampleSpace() {
    return this.states.length;
  }

  /**
   * @return the states, in file order.
   */
  public State[] getStatesArray() {
    return this.states;
  }

  /**
   * @return the probability of the given state, 0 for a state this distribution does not hold.
   */
  public double getProb(State state) {
    return this.probs.getOrDefault(state.stringState(), 0.0);
  }

  /**
   * @return the probabilities in the order of the given names, 0 for a name it does not hold.
   */
  public double[] probDistToPMFArray(String[] names) {
    double[] pmf = new double[names.length];
    for (int i = 0; i < names.length; i++) {
      pmf[i] = this.probs.getOrDefault(names[i], 0.0);
    }
    return pmf;
  }

}
