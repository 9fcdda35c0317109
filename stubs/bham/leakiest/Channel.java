// Stand-in for leakiEst, which no package registry serves: only the members this project calls.
package bham.leakiest;

/**
 * A channel, or a joint distribution, as a matrix: row i for input i, column j for output j.
 */
public class Channel {

  private final String[] inputNames;
  private final String[] outputNames;
  private final double[][] matrix;

  public Channel(String[] inputNames, String[] outputNames, double[][] matrix) {
    this.inputNames = inputNames;
    this.outputNames = outputNames;
    this.matrix = matrix;
  }

  public String[] getInputNames() {
    return this.inputNames;
  }

  public String[] getOutputNames() {
    return this.outputNames;
  }

  public double[][] getMatrix() {
    return this.matrix;
  }

  /**
   * Prints the matrix to standard output, a header of output names, then one line per input.
   */
  public void printChannel() {
    StringBuilder header = new StringBuilder("(" + inputNames.length + "," + outputNames.length + ")");
    for (String output : outputNames) {
      header.append(" | ").append(output);
    }
    System.out.println(header);
    for (int row = 0; row < matrix.length; row++) {
      StringBuilder line = new StringBuilder(inputNames[row]);
      for (double value : matrix[row]) {
        line.append(" | ").append(value);
      }
      System.out.println(line);
    }
  }

  /**
   * @return a new channel whose row for input i is this row times the prior's probability of input i.
   */
  public Channel getJointDist(ProbDist prior) {
    double[] pmf = prior.probDistToPMFArray(inputNames);
    double[][] joint = new double[matrix.length][];
    for (int row = 0; row < matrix.length; row++) {
      joint[row] = new double[matrix[row].length];
      for (int col = 0; col < matrix[row].length; col++) {
        joint[row][col] = matrix[row][col] * pmf[row];
      }
    }
    return new Channel(inputNames, outputNames, joint);
  }

}
