/*
 * Tests the conversions from prior, channel, observation and ARFF files, and from in-memory
 * observations, into the distribution types. Each test writes small files into its own temporary
 * directory. The setUp method stores the prior and channel paths and first sets a ten-digit
 * MathContext, because divided probabilities are rounded at that shared precision. Several tests
 * check both the library object and the BigDecimal-based distribution built from the same file.
 */
package support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bham.leakiest.Channel;
import bham.leakiest.Observations;
import bham.leakiest.ProbDist;

import distributions.JointDistribution;
import distributions.JointFrequencyDistribution;
import distributions.SingleDistribution;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertLeakiEstObjectsTest {

  /**
   * JUnit fills this field with a fresh directory for each test, so one test's files are never
   * seen by another.
   */
  @TempDir
  Path dir;

  private String prior;
  private String channel;

  /**
   * Returns the written file's path as a string, the form every conversion method takes.
   */
  private String write(String name, String text) throws IOException {
    return Files.writeString(dir.resolve(name), text).toString();
  }

  @BeforeEach
  void setUp() throws IOException {
    // Contexter is a shared singleton, so the precision is set again before every test. The thirds
    // expected later have ten significant digits because of it.
    Contexter.getInstance().setContext(new MathContext(10));
    // The comment line and the blank line make reading this file also check that both are passed
    // over.
    prior = write("prior.txt", "// prior\n(0.75, s1)\n\n(0.25, s2)\n");
    // The header (2,2) names the two outputs. Each row gives a secret and its conditional
    // probabilities, which sum to one per row.
    channel = write("channel.txt", "(2,2)| o1 | o2\ns1 | 0.5 | 0.5\ns2 | 0.2 | 0.8\n");
  }

  @Test
  void priorFileBecomesSingleDistributionInFileOrder() {
    ProbDist pd = ConvertLeakiEstObjects.computeProbDistFromPriorFile(prior);
    assertEquals(2, pd.sizeSampleSpace());
    SingleDistribution dist = ConvertLeakiEstObjects.computeSingleDistributionFromPriorFile(prior);
    // Labels must keep the order of the file.
    assertEquals(Arrays.asList("s1", "s2"), dist.getLabels().stream().toList());
    assertEquals(new BigDecimal("0.75"), dist.getProbability("s1"));
    assertEquals(new BigDecimal("0.25"), dist.getProbability("s2"));
  }

  @Test
  void missingPriorFileGivesNullWithTheErrorLogged() {
    // System.out is swapped for a buffer and put back in finally, so a failed assertion cannot
    // leave output redirected for later tests.
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured));
    try {
      assertNull(ConvertLeakiEstObjects.computeSingleDistributionFromPriorFile(dir.resolve("none.txt").toString()));
    } finally {
      System.setOut(out);
    }
    // A missing file yields null rather than an exception. The captured text is passed as the
    // failure message so a mismatch shows what was logged.
    assertTrue(captured.toString().contains("ERROR: The given probability distribution"), captured.toString());
  }

  @Test
  void channelFileBecomesJointDistributionKeepingValues() {
    Channel ch = ConvertLeakiEstObjects.computeChannelFromChannelFile(channel);
    assertArrayEquals(new String[] {"o1", "o2"}, ch.getOutputNames());
    JointDistribution dist = ConvertLeakiEstObjects.computeChannelDistFromChannelFile(channel);
    // Values come straight from the channel rows, with no prior applied.
    assertEquals(new BigDecimal("0.2"), dist.getProbability("s2", "o1"));
    assertEquals(new BigDecimal("0.8"), dist.getProbability("s2", "o2"));
    // A secret absent from the file gives null, not zero.
    assertNull(dist.getProbability("s3", "o1"));
  }

  @Test
  void channelLineThatDoesNotParseGivesNull() throws IOException {
    // The s2 row has one value for two outputs, so the conversion returns null.
    String bad = write("bad.txt", "(2,2)| o1 | o2\ns1 | 0.5 | 0.5\ns2 | 0.2\n");
    assertNull(ConvertLeakiEstObjects.computeChannelDistFromChannelFile(bad));
  }

  @Test
  void priorAndChannelFilesGiveTheirJointDistribution() {
    Channel joint = ConvertLeakiEstObjects.computeJointDistributionFromDistributionFiles(prior, channel);
    // Row s1 of the joint matrix is prior times channel, 0.75 * 0.5 = 0.375 in each column.
    assertArrayEquals(new double[] {0.375, 0.375}, joint.getMatrix()[0], 1e-12);
    JointDistribution dist = ConvertLeakiEstObjects.computeJointDistFromDistributionFiles(prior, channel);
    // For s2 the products are 0.25 * 0.2 = 0.05 and 0.25 * 0.8 = 0.2. They are compared as doubles
    // within 1e-12, so the scale of the BigDecimal product does not matter.
    assertEquals(0.05, dist.getProbability("s2", "o1").doubleValue(), 1e-12);
    assertEquals(0.2, dist.getProbability("s2", "o2").doubleValue(), 1e-12);
  }

  @Test
  void observationsBecomeJointFrequencies() {
    Observations obs = new Observations();
    obs.addObservation("s1", "o1");
    obs.addObservation("s1", "o1");
    obs.addObservation("s2", "o2");
    JointFrequencyDistribution freq = ConvertLeakiEstObjects.computeJointFrequencyDistribution(obs);
    // A pair never observed counts 0, and null observations give a null result.
    assertArrayEquals(new String[] {"o1", "o2"}, freq.getObservableLabels());
    assertEquals(2, freq.getFrequency("s1", "o1"));
    assertEquals(0, freq.getFrequency("s1", "o2"));
    assertNull(ConvertLeakiEstObjects.computeJointFrequencyDistribution(null));
  }

  @Test
  void observationsFileOfThreeSamplesGivesThirdsAtTheContextPrecision() throws IOException {
    String file = write("obs.txt", "(s1,o1)\n(s1,o1)\n(s2,o2)\n");
    JointDistribution dist = ConvertLeakiEstObjects.computeJointDistributionFromObsFile(file);
    // Counts 2 and 1 out of 3 are divided at the ten-digit context from setUp, so 2/3 rounds to
    // 0.6666666667.
    assertEquals(new BigDecimal("0.6666666667"), dist.getProbability("s1", "o1"));
    assertEquals(new BigDecimal("0.3333333333"), dist.getProbability("s2", "o2"));
    // Zero counts are left out.
    assertNull(dist.getProbability("s1", "o2"));
  }

  @Test
  void arffFileSplitsIntoHighAndLowFeatures() throws IOException {
    // Four data rows follow a comment line. Three rows have key 0 and one has key 1.
    String file = write("data.arff", "@relation r\n@attribute key {0,1}\n@attribute time numeric\n"
        + "@attribute size numeric\n% a comment\n@data\n0,5,7\n1,5,7\n0,5,7\n0,6,7\n");
    // Key is the high feature. Time and size are the low ones and are joined with a comma in
    // attribute order, so row 0,5,7 becomes secret 0 with observable 5,7.
    JointDistribution dist = ConvertLeakiEstObjects.computeJointDistributionFromARFFFile(file,
        new TreeSet<String>(Arrays.asList("key")), new TreeSet<String>(Arrays.asList("time", "size")));
    // Row 0,5,7 occurs twice in four rows, giving 0.5. The other two pairs occur once each, giving
    // 0.25.
    assertEquals(new BigDecimal("0.5"), dist.getProbability("0", "5,7"));
    assertEquals(new BigDecimal("0.25"), dist.getProbability("1", "5,7"));
    assertEquals(new BigDecimal("0.25"), dist.getProbability("0", "6,7"));
  }

}
