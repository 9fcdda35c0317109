package support;

import bham.leakiest.Channel;
import bham.leakiest.Observations;
import bham.leakiest.ProbDist;

import distributions.JointFrequencyDistribution;

import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.Date;

public class SimulatorOfConditionalDistribution {
  
  private static final Logger logger = Logger.getInstance();
  
  private static int numFiles = 1000;
  private static final int loop = 1;
  private static final boolean outputfile = false;
  private static final boolean printFrequency = false;
  private static double sumLeak = 0;
  private static PrintWriter pw = null;

  
  
  
  /**
   * We convert the channel matrix to the corresponding conditional cumulative distribution function (CDF).
   * 
   * We store the corresponding probabilities in a new Channel instance and return it.
   * This process is useful for generating observations according to the channel. <p>
   * 
   * Example A channel is given with the following probabilities: <br>
   * { Pr(A | S1), Pr(B | S1), Pr(C | S1),  <br>    
   *   Pr(A | S2), Pr(B | S2), Pr(C | S2),  <br>             
   *   Pr(A | S3), Pr(B | S3), Pr(C | S3),  <br>
   *   Pr(A | S4), Pr(B | S4), Pr(C | S4) }   <br>
   * The corresponding CDF is codified in the channel as follows: <br>
   * { Pr(A | S1), Pr(A | S1) + Pr(B | S1), Pr(A | S1) + Pr(B | S1) + Pr(C | S1),  <br>    
   *   Pr(A | S2), Pr(A | S2) + Pr(B | S2), Pr(A | S2) + Pr(B | S2) + Pr(C | S2),  <br>             
   *   Pr(A | S3), Pr(A | S3) + Pr(B | S3), Pr(A | S3) + Pr(B | S3) + Pr(C | S3),  <br>
   *   Pr(A | S4), Pr(A | S4) + Pr(B | S4), Pr(A | S4) + Pr(B | S4) + Pr(C | S4) }   <br>
   * The channel matrix is not normalized before the cumulative sums are computed.
   * 
   * @param channel Represents the channel, naming convention input = secret and output = observation.
   * @return the new CDF channel.
   */
  public static Channel computeCumulativeConditionalDistribution(Channel channel){
    // The matrix needs at least one row, because row 0 is read to find the number of outputs.
    double[][] matrix = channel.getMatrix();
    int noOfInputs = matrix.length;
    int noOfOutputs = matrix[0].length;
    double[][] CDF = new double[noOfInputs][noOfOutputs];
    
    for (int numRow=0; numRow < noOfInputs; numRow++){
      // The first column item is stored as is.
      CDF[numRow][0] = matrix[numRow][0];
      // This is a running sum along each row. For example, {0.2, 0.5, 0.3} becomes {0.2, 0.7,
      // 1.0}.
      for (int numCol=1; numCol < noOfOutputs; numCol++){
        CDF[numRow][numCol] = CDF[numRow][numCol-1] + matrix[numRow][numCol];
        log(" CDF[" + numRow + "," + numCol + "] = " + CDF[numRow][numCol] + "  " + 
            channel.getInputNames()[numRow] + ", " + channel.getOutputNames()[numCol], 4);
      }
    }
    
    // Instantiating the CDF channel.
    Channel CDFchannel = new Channel(channel.getInputNames(), channel.getOutputNames(), CDF);
    
    if (logger.getVerbosity() >= 4){
      log(" noOfInputs  = " + noOfInputs, 4);
      log(" noOfOutputs = " + noOfOutputs, 4);
      log(" output 0 = " + channel.getOutputNames()[0], 4);
      if (noOfOutputs > 1) {
        log(" output 1 = " + channel.getOutputNames()[1], 4);
      }
      log("", 4);
      channel.printChannel();
      log("CDF", 4);
      CDFchannel.printChannel();
    }
    
    return CDFchannel;
  }

  /**
   * Generates observations according to the given prior and channel.
   * For each secret, the number of generated observations is proportional to its prior
   * probability, and each observation is drawn from the conditional CDF of that secret.
   * 
   * @param obsTotal Represents the total number of observations.
   * @param prior Represents the prior probability distribution.
   * @param channel Represents the channel.
   * @return the joint frequency distribution of the generated observations.
   */
  public static JointFrequencyDistribution simulateConditionalDistribution(int obsTotal, ProbDist prior, Channel channel) {
    
    Date dateStart= new Date();
    double[][] matrix = channel.getMatrix();
    // The prior is laid out in the channel's input-name order, so pmf[numRow] lines up with matrix
    // row numRow.
    double[] pmf = prior.probDistToPMFArray(channel.getInputNames());
    int noOfInputs = matrix.length;
    int noOfOutputs = matrix[0].length;

    // Converting the channel matrix to a cumulative distribution (CD).
    Channel CDFchannel = computeCumulativeConditionalDistribution(channel);
    double[][] CDF = CDFchannel.getMatrix();

    log("Number of observations = " + obsTotal, 4);
    Observations obs = new Observations();
    
    for (int numRow=0; numRow < noOfInputs; numRow++){
      // Computing how many observations are going to be generated for that secret.
      int obsPerInput = (int) (obsTotal * pmf[numRow]);
      
      for (int numObs=0; numObs<obsPerInput; numObs++){
        // Generating a random number that lies in the [0,1).
        SecureRandom random = new SecureRandom();
        // nextDouble returns a value in [0,1).
        double ran = random.nextDouble();
        
        for (int numCol=0; numCol<noOfOutputs; numCol++){
          // The first column whose cumulative value exceeds ran is chosen. For example, ran 0.6
          // against {0.2, 0.7, 1.0} picks the second output. If ran is at or above the row's last
          // value, nothing is added.
          if (ran < CDF[numRow][numCol]) {
            obs.addObservation(channel.getInputNames()[numRow], channel.getOutputNames()[numCol]);
            break;
          }
        }
      }
    }
    
    // The observed labels are logged at level 3 during this conversion.
    JointFrequencyDistribution JFD = ConvertLeakiEstObjects.computeJointFrequencyDistribution(obs);
 
    Date dateEnd= new Date();
    log("Time: " + (dateEnd.getTime() - dateStart.getTime()) + " [msec]", 3);
    
    return JFD;
  }

  
  /** 
   * Logs the given object to stdout.
   * 
   * @param aObject Consists of the message string to be logged.
   */
  private static void log(Object aObject, int level){
    if (logger.getVerbosity() >= level){
      logger.log(String.valueOf(aObject), level);
    }
  }

  

}
