/*
 * Tests the conditional and joint samplers on a channel whose rows are 0 and 1, so each secret has
 * exactly one possible output and the counts checked do not depend on random draws. Before each
 * test a prior of 0.25 for s1 and 0.75 for s2 is read from a temporary file, and the channel sends
 * s1 to o1 and s2 to o2.
 */
package support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import bham.leakiest.Channel;
import bham.leakiest.ProbDist;

import distributions.JointFrequencyDistribution;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks only what cannot vary: s1 always gives o1 and s2 always gives o2.
 */
class SimulatorTest {

  private static final String[] SECRETS = {"s1", "s2"};
  private static final String[] OUTPUTS = {"o1", "o2"};

  private ProbDist prior;
  private Channel channel;

  @BeforeEach
  void setUp(@TempDir Path dir) throws IOException {
    String file = Files.writeString(dir.resolve("prior.txt"), "(0.25, s1)\n(0.75, s2)\n").toString();
    prior = ConvertLeakiEstObjects.computeProbDistFromPriorFile(file);
    channel = new Channel(SECRETS, OUTPUTS, new double[][] {{1.0, 0.0}, {0.0, 1.0}});
  }

  @Test
  void conditionalCdfRunsAlongEachRowAndSimulationGivesEachSecretItsShare() {
    Channel cdf = SimulatorOfConditionalDistribution.computeCumulativeConditionalDistribution(
        new Channel(SECRETS, new String[] {"a", "b", "c"}, new double[][] {{0.2, 0.5, 0.3}, {0.5, 0.25, 0.25}}));
    // The conditional CDF sums along each row, for example 0.2, 0.2 + 0.5 = 0.7, then 1.0.
    assertArrayEquals(new double[] {0.2, 0.7, 1.0}, cdf.getMatrix()[0], 1e-12);
    assertArrayEquals(new double[] {0.5, 0.75, 1.0}, cdf.getMatrix()[1], 1e-12);

    JointFrequencyDistribution freq = SimulatorOfConditionalDistribution.simulateConditionalDistribution(100, prior, channel);
    // With 100 draws the counts are exactly 25 and 75, the prior's shares. The test expects this
    // without any tolerance.
    assertEquals(25, freq.getFrequency("s1", "o1"));
    assertEquals(0, freq.getFrequency("s1", "o2"));
    assertEquals(75, freq.getFrequency("s2", "o2"));
  }

  @Test
  void jointCdfRunsOverTheWholeMatrixAndSimulationDrawsEveryObservation() {
    Channel cdf = SimulatorOfJointDistribution.computeCumulativeJointDistribution(prior, channel);
    // The joint CDF runs across the whole matrix in row order: 0.25 * 1 = 0.25, plus 0 twice, then
    // plus 0.75 = 1.0.
    assertArrayEquals(new double[] {0.25, 0.25}, cdf.getMatrix()[0], 1e-12);
    assertArrayEquals(new double[] {0.25, 1.0}, cdf.getMatrix()[1], 1e-12);

    JointFrequencyDistribution freq = SimulatorOfJointDistribution.simulateJointDistribution(1000, prior, channel);
    assertEquals(0, freq.getFrequency("s1", "o2"));
    assertEquals(0, freq.getFrequency("s2", "o1"));
    // Which pair each draw lands on varies, so only the total of the two possible pairs is
    // checked.
    assertEquals(1000, freq.getFrequency("s1", "o1") + freq.getFrequency("s2", "o2"));
  }

}
