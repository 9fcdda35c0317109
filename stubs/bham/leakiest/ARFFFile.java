// Stand-in for leakiEst, which no package registry serves: only the members this project calls.
package bham.leakiest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Reads observations from an ARFF file: "@attribute NAME TYPE" lines, then comma-separated rows
 * after "@data". Lines that start with "%" are comments.
 */
public class ARFFFile {

  /**
   * Each row adds one observation: its input is the values of the high features, its output the
   * values of the low features, each joined with "," in attribute order.
   * @return the observations, or null (with an error printed) if the file cannot be read or a row
   *         does not match the attributes.
   */
  public static Observations computeObservationsFromARFF(String fileName, TreeSet<String> highFeatures,
      TreeSet<String> lowFeatures) {
    List<String> lines;
    try {
      lines = Files.readAllLines(Paths.get(fileName));
    } catch (IOException e) {
      System.err.println("ERROR: cannot read the ARFF file " + fileName + ": " + e);
      return null;
    }
    List<String> attributes = new ArrayList<String>();
    Observations obs = new Observations();
    boolean inData = false;
    for (String line : lines) {
      String trimmed = line.trim();
      if (trimmed.isEmpty() || trimmed.startsWith("%")) continue;
      String keyword = trimmed.split("\\s+")[0].toLowerCase();
      if (!inData && keyword.equals("@attribute")) {
        attributes.add(trimmed.split("\\s+")[1]);
      } else if (!inData && keyword.equals("@data")) {
        inData = true;
      } else if (inData) {
        String[] values = trimmed.split(",");
        if (values.length != attributes.size()) {
          System.err.println("ERROR: the ARFF file " + fileName + " has a row that does not match its attributes: " + trimmed);
          return null;
        }
        List<String> high = new ArrayList<String>();
        List<String> low = new ArrayList<String>();
        for (int i = 0; i < values.length; i++) {
          if (highFeatures.contains(attributes.get(i))) high.add(values[i].trim());
          if (lowFeatures.contains(attributes.get(i))) low.add(values[i].trim());
        }
        obs.addObservation(String.join(",", high), String.join(",", low));
      }
    }
    return obs;
  }

}
