import bham.leakiest.Channel;
import distributions.JointFrequencyDistribution;
import distributions.SingleDistribution;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;
import support.ConvertLeakiEstObjects;
import support.Contexter;
import support.SimulatorOfJointDistribution;
import theory.BigFunctions;
import theory.EstimateShannonEntropy;

/**
 * Reads a prior and a channel, simulates observations from their joint distribution, then
 * estimates the Shannon entropy of the prior from a mixture of two sampled parts.
 * Run from the project root: mvn -B -q compile && java -cp target/classes examples/Example.java
 */
public class Example {
  public static void main(String[] args) {
    // Set before any conversion, since every caller reads this one shared context; the conversions
    // and estimates below round at its 20 significant digits.
    Contexter.getInstance().setContext(new MathContext(20));
    String prior = "examples/prior.txt";
    String channel = "examples/channel.txt";

    // The returned Channel holds prior times channel for each pair, e.g. 0.75 * 0.5 = 0.375.
    Channel joint = ConvertLeakiEstObjects.computeJointDistributionFromDistributionFiles(prior, channel);
    JointFrequencyDistribution counts = SimulatorOfJointDistribution.simulateJointDistribution(1000, joint);
    for (String secret : joint.getInputNames()) {
      for (String observable : joint.getOutputNames()) {
        // A pair that was never drawn prints 0, not null.
        System.out.println(secret + "/" + observable + ": " + counts.getFrequency(secret, observable));
      }
    }

    // R_0 is the part not sampled; R_1 holds s1 and s2, R_2 holds s3 and s4.
    SingleDistribution p = ConvertLeakiEstObjects.computeSingleDistributionFromPriorFile(prior);
    // Every label listed here must be in the prior with a positive probability: a missing label
    // gives null to ln, and a zero makes ln throw.
    String[][] parts = {{}, {"s1", "s2"}, {"s3", "s4"}};
    SingleDistribution[] subDists = new SingleDistribution[parts.length];
    BigDecimal[] execProbs = new BigDecimal[parts.length];
    BigDecimal entropy = BigDecimal.ZERO;
    for (int i = 0; i < parts.length; i++) {
      Map<String, BigDecimal> probs = new LinkedHashMap<>();
      for (String label : parts[i]) {
        BigDecimal px = p.getProbability(label);
        probs.put(label, px);
        // plug-in entropy in bits: -sum p_x log2 p_x
        entropy = entropy.subtract(px.multiply(BigFunctions.ln(px, 20)));
      }
      subDists[i] = new SingleDistribution(parts[i], probs);
      // The mass q_i of part i; R_0 holds no label, so its mass is 0.
      execProbs[i] = subDists[i].getSumOfProbabilities();
    }
    // BigFunctions.ln is the natural logarithm, so the sum is in nats until divided by ln 2.
    entropy = entropy.divide(BigFunctions.ln(BigDecimal.valueOf(2), 20), 20, RoundingMode.HALF_UP);

    // The 1000 samples are split in proportion to the masses, and R_0 gets none.
    BigInteger[] sizes = EstimateShannonEntropy.initializeSampleSizes(BigInteger.valueOf(1000), subDists);
    BigDecimal bias = EstimateShannonEntropy.getBiasOfEstimatedShannonEntropy(p, subDists, sizes, execProbs);
    BigDecimal variance = EstimateShannonEntropy.getVarianceOfEstimatedShannonEntropy(p, subDists, sizes, execProbs);
    // The interval is centred on the estimate less its bias.
    BigDecimal[] interval = EstimateShannonEntropy.getCorrectedShannonEntropyConfidenceInterval(
        entropy.subtract(bias), p, subDists, sizes, execProbs);
    System.out.println("sample sizes: " + sizes[0] + ", " + sizes[1] + ", " + sizes[2]);
    System.out.println("bias: " + bias);
    System.out.println("variance: " + variance);
    System.out.println("95% interval: [" + interval[0] + ", " + interval[1] + "]");
  }
}
