// Stand-in for leakiEst, which no package registry serves: only the members this project calls.
package bham.leakiest;

/**
 * A state of a sample space, known by its name.
 */
public class State {

  private final String name;

  State(String name) {
    this.name = name;
  }

  /**
   * @return the state's name.
   */
  public String stringState() {
    return this.name;
  }

}
