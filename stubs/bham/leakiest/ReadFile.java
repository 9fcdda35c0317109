// Stand-in for leakiEst, which no package registry serves: only the members this project calls.
package bham.leakiest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a prior, a channel or observations from a text file. Blank lines and lines that start
 * with "//" are skipped.
 * <ul>
 * <li>prior: one line "(probability, state)" per state;</li>
 * <li>channel: a header "(inputs,outputs)| out1 | out2 ..." and then one line
 *     "input | p1 | p2 ..." per input;</li>
 * <li>observations: one line "(input,output)" per observation.</li>
 * </ul>
 * A file that cannot be read, or a line that does not parse, prints an error and leaves the
 * result null.
 */
public class ReadFile {

  private final String fileName;
  private final String comment;
  private ProbDist distribution;
  private Channel channel;
  private Observations observations;

  public ReadFile(String fileName, int verbose, String comment) {
    this.fileName = fileName;
    this.comment = comment;
  }

  public void readDistribution() {
    List<String> lines = readLines();
    if (lines == null) return;
    List<State> states = new ArrayList<State>();
    double[] probs = new double[lines.size()];
    for (String line : lines) {
      String[] pair = parsePair(line);
      if (pair == null) return;
      try {
        probs[states.size()] = Double.parseDouble(pair[0]);
      } catch (NumberFormatException e) {
        error(line);
        return;
      }
      states.add(new State(pair[1]));
    }
    distribution = new ProbDist(states.toArray(new State[0]), probs);
  }

  public ProbDist getDistribution() {
    return distribution;
  }

  public void readChannel() {
    List<String> lines = readLines();
    if (lines == null) return;
    if (lines.isEmpty() || !lines.get(0).trim().startsWith("(")) {
      error(lines.isEmpty() ? "(no header)" : lines.get(0));
      return;
    }
    String[] header = lines.get(0).split("\\|");
    String[] outputs = new String[header.length - 1];
    for (int j = 1; j < header.length; j++) {
      outputs[j - 1] = header[j].trim();
    }
    String[] inputs = new String[lines.size() - 1];
    double[][] matrix = new double[inputs.length][];
    for (int i = 1; i < lines.size(); i++) {
      String[] cells = lines.get(i).split("\\|");
      if (cells.length != outputs.length + 1) {
        error(lines.get(i));
        return;
      }
      inputs[i - 1] = cells[0].trim();
      matrix[i - 1] = new double[outputs.length];
      try {
        for (int j = 0; j < outputs.length; j++) {
          matrix[i - 1][j] = Double.parseDouble(cells[j + 1].trim());
        }
      } catch (NumberFormatException e) {
        error(lines.get(i));
        return;
      }
    }
    channel = new Channel(inputs, outputs, matrix);
  }

  public Channel getChannel() {
    return channel;
  }

  public void readObservations() {
    List<String> lines = readLines();
    if (lines == null) return;
    Observations read = new Observations();
    for (String line : lines) {
      String[] pair = parsePair(line);
      if (pair == null) return;
      read.addObservation(pair[0], pair[1]);
    }
    observations = read;
  }

  public Observations getObservations() {
    return observations;
  }

  /**
   * @return the lines that are neither blank nor comments, or null if the file cannot be read.
   */
  private List<String> readLines() {
    List<String> kept = new ArrayList<String>();
    try {
      for (String line : Files.readAllLines(Paths.get(fileName))) {
        String trimmed = line.trim();
        if (!trimmed.isEmpty() && !trimmed.startsWith("//")) kept.add(trimmed);
      }
    } catch (IOException e) {
      System.err.println("ERROR: cannot read the " + comment + " file " + fileName + ": " + e);
      return null;
    }
    return kept;
  }

  /**
   * @return the two trimmed parts of "(first, second)", split at the first comma, or null.
   */
  private String[] parsePair(String line) {
    int comma = line.indexOf(',');
    if (!line.startsWith("(") || !line.endsWith(")") || comma < 0) {
      error(line);
      return null;
    }
    return new String[] {line.substring(1, comma).trim(), line.substring(comma + 1, line.length() - 1).trim()};
  }

  private void error(String line) {
    System.err.println("ERROR: the " + comment + " file " + fileName + " has a line that does not parse: " + line);
  }

}
