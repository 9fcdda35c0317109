package support;

import bham.leakiest.Channel;
import bham.leakiest.Observations;
import bham.leakiest.ProbDist;

import distributions.JointFrequencyDistribution;

import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.Date;

public class SimulatorOfJointDistribution {
	
	private static final Logger logger = Logger.getInstance();
	
	private static int numFiles = 1000;
	private static final boolean outputfile = false;
	private static final boolean printFrequency = false;
	private static final int loop = 1;
	private static double sumLeak = 0;
	private static PrintWriter pw = null;

	
	/**
	 * Computes the joint distribution of the given prior and channel and
	 * returns its cumulative distribution function.
	 * 
	 * @param prior Represents the prior probability distribution.
	 * @param channel Represents the conditional probability distribution, which essentially represents the channel of the input prior, naming convention input = secret and output = observation.
	 * @return the CDF channel of the joint probability distribution p(Inputs, Outputs).
	 */
	public static Channel computeCumulativeJointDistribution(ProbDist prior, Channel channel) {
		
		Channel jointDist = channel.getJointDist(prior);
		// The prior is first combined with the channel into a joint matrix, and only then made
		// cumulative.
		return computeCumulativeJointDistribution(jointDist);
	}
	
	
	
	
  /**
   * Converts the joint distribution matrix to its cumulative distribution function,
   * summing over the rows in order and, within each row, over the columns.
   * 
   * @param jointDist Represents the joint distribution, naming convention input = secret and output = observation.
   * @return the new CDF channel.
   */
  public static Channel computeCumulativeJointDistribution(Channel jointDist){
    double[][] jointMatrix = jointDist.getMatrix();
    int noOfInputs = jointMatrix.length;
    // The matrix needs at least one row.
    int noOfOutputs = jointMatrix[0].length;
    double[][] CDF = new double[noOfInputs][noOfOutputs];
       
    for (int numRow=0; numRow < noOfInputs; numRow++){
      if (numRow == 0) {
        // The (0,0) item is stored as is.
        CDF[numRow][0] = jointMatrix[numRow][0];
      } else {
        // Each row continues from the previous row's last cell, so the whole matrix forms one CDF
        // in row-major order. For example, {{0.1,0.2},{0.3,0.4}} becomes {{0.1,0.3},{0.6,1.0}}.
        CDF[numRow][0] = CDF[numRow-1][noOfOutputs-1] + jointMatrix[numRow][0];
        log(" numRow = " + (numRow-1) + ", numCol = " + (noOfOutputs-1), 4);
      }
      
      for (int numCol=1; numCol < noOfOutputs; numCol++){
        CDF[numRow][numCol] = CDF[numRow][numCol-1] + jointMatrix[numRow][numCol];
        if (logger.getVerbosity() >= 4){
          log(" CDF[" + numRow + "," + numCol + "] = " + CDF[numRow][numCol] + "  " + 
              jointDist.getInputNames()[numRow] + ", " + jointDist.getOutputNames()[numCol], 4);
        }
      }
    }
    // Instantiating the CDF channel.
    Channel CDFjoint = new Channel(jointDist.getInputNames(), jointDist.getOutputNames(), CDF);
    
    if (logger.getVerbosity() >= 4){
      log(" noOfInputs  = " + noOfInputs, 4);
      log(" noOfOutputs = " + noOfOutputs, 4);
      log(" output 0 = " + jointDist.getOutputNames()[0], 4);
      if (noOfOutputs > 1) {
        log(" output 1 = " + jointDist.getOutputNames()[1], 4);
      }
      log("Joint", 4);
      jointDist.printChannel();
      log("CDF", 4);
      CDFjoint.printChannel();
    }
    
    return CDFjoint;
  }
  


	
	/**
	 * Generates observations according to the joint distribution of the given prior and channel.
	 * 
	 * @param obsTotal Represents the given observations number.
	 * @param prior Represents the prior probability distribution.
	 * @param channel Represents the channel.
	 * @return the joint frequency distribution of the generated observations.
	 */
	public static JointFrequencyDistribution simulateJointDistribution(int obsTotal, ProbDist prior, Channel channel) {
		
	  Channel jointDist = channel.getJointDist(prior);
    return simulateJointDistribution(obsTotal, jointDist);
	}

	
	
  /**
   * Generates observations according to the given joint distribution.
   * Each observation is drawn by comparing a random number from [0,1) against the joint CDF.

   * @param obsTotal Represents the given observations number.
   * @param jointDist Represents the joint distribution.
   * @return the joint frequency distribution of the generated observations.
   */
  public static JointFrequencyDistribution simulateJointDistribution(int obsTotal, Channel jointDist) {
        
    Date dateStart= new Date();
    Channel CDFjoint = computeCumulativeJointDistribution(jointDist);
    double[][] CDFjointMatrix = CDFjoint.getMatrix();
    int noOfInputs = CDFjointMatrix.length;
    int noOfOutputs = CDFjointMatrix[0].length;

    log("Number of observations = " + obsTotal, 4);
    Observations obs = new Observations();

    // Each draw is independent and adds at most one observation. A draw at or above the final
    // cumulative value adds none.
    for (int numObs=0; numObs<obsTotal; numObs++){

      SecureRandom random = new SecureRandom();
      double ran = random.nextDouble();
      
      for (int numRow=0; numRow<noOfInputs; numRow++){
        for (int numCol=0; numCol<noOfOutputs; numCol++){
          // The break only leaves the column loop. The row test below is what stops the scan.
          if (ran < CDFjointMatrix[numRow][numCol]) {
            obs.addObservation(jointDist.getInputNames()[numRow], jointDist.getOutputNames()[numCol]);
            break;
          }
        }
        // We break the "for" loop if the following inequality holds. 
        if (ran < CDFjointMatrix[numRow][noOfOutputs-1]){
          break;
        }
      }
    }
    
    // We convert the obs object to the corresponding JFD.
    JointFrequencyDistribution JFD = ConvertLeakiEstObjects.computeJointFrequencyDistribution(obs);

    Date dateEnd= new Date();
    log("Time: " + (dateEnd.getTime() - dateStart.getTime()) + " [msec]", 3);
    log("Mean: " + sumLeak/loop, 3);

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
