package support;

import bham.leakiest.ARFFFile;
import bham.leakiest.Channel;
import bham.leakiest.Observations;
import bham.leakiest.ProbDist;
import bham.leakiest.ReadFile;
import bham.leakiest.State;

import distributions.JointDistribution;
import distributions.JointFrequencyDistribution;
import distributions.SingleDistribution;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * This class converts leakiEst objects to our objects. 
 * 
 * We have two similar classes, namely distributions.JointDistribution 
 * and bham.leakiest.Channel in leakiEst package that represent a joint distribution as a matrix.
 * However these two classes differ on minor points. The bham.leakiest.Channel 
 * represents a distribution or channel as a 2-dimensional array.
 * The distributions.JointDistribution represents it as a map of secrets to maps of observables.
 */
public class ConvertLeakiEstObjects {
	
	
	private static final Logger logger = Logger.getInstance();


	public ConvertLeakiEstObjects(){}
	
	/**
	 * Returns null after logging at level 1 if pd is null. Labels keep the order of the states,
	 * and so does the LinkedHashMap. If a label repeats, both copies stay in the array but the map
	 * keeps only the last probability.
	 */
	public static SingleDistribution computeSingleDistribution(ProbDist pd){
		if (pd == null){
			log("ERROR: The given probability distribution (in leakiEst's format) is null.", 1);
			return null;
    }
    int sizeOfDomain = pd.sizeSampleSpace();
    String[] labels = new String[sizeOfDomain];
    State[] sts = pd.getStatesArray();
    Map<String, BigDecimal> probMap = new LinkedHashMap<String, BigDecimal>();
    for (int i=0; i<sizeOfDomain; i++) {
      labels[i] = sts[i].stringState();
      // Retrieving the respective probability value of the current state.
      BigDecimal prob = BigDecimal.valueOf(pd.getProb(sts[i]));
      // Storing the label and the corresponding pair in a map.
      probMap.put(labels[i], prob);
    }
    
    // Instantiating our distribution.
    SingleDistribution dist = new SingleDistribution(labels, probMap);
    return dist;
	}

	
  public static ProbDist computeProbDistFromPriorFile(String fileName) {
    ReadFile priorFileReader = new ReadFile(fileName, 0, "discrete prior");
    priorFileReader.readDistribution();
    ProbDist pd = priorFileReader.getDistribution();
    return pd;    
  }
	
  
  /**
   * Returns null, with an error logged, if the reader gives no distribution.
   */
  public static SingleDistribution computeSingleDistributionFromPriorFile(String fileName){
    ProbDist pd = computeProbDistFromPriorFile(fileName);
    SingleDistribution dist = computeSingleDistribution(pd);
    return dist;
  }
  
	
  /**
   * It represents a joint distribution, say $p(sec, obs)$, as a map of 
   * all secrets and, for each one of the this secrets, it computes a map
   * of all observables and each observable has asscoaced a real number which is its probability 
   * with respect to $p(sec, obs)$. 
   * 
   * This method does not compute a joint probability distribution! 
   * It just converts a channel in leakiEst's format to a respective valid joint probability distribution.
   *  
   * @param channel, a channel or joint probability distribution.
   * @return
   */
	public static JointDistribution computeDistribution(Channel channel){
		// Returns null after logging at level 1. Row i of the matrix pairs with input name i, and
		// column j with output name j.
		if (channel == null){
			log("ERROR: The given observations (in leakiEst's format) is null.", 1);
			return null;
		}
		String[] secretLabels = channel.getInputNames();
		String[] observableLabels = channel.getOutputNames();
		double[][] matrix = channel.getMatrix();
    Map<String, Map<String, BigDecimal>> jointProbMap = new LinkedHashMap<String, Map<String, BigDecimal>>();
		for (int row=0; row<secretLabels.length; row++){
			String secret = secretLabels[row];
			Map<String, BigDecimal> observableProbMap;
			// If a secret label repeats, its rows share one inner map. Values from a later row
			// overwrite earlier ones for the same observable.
			if (!jointProbMap.containsKey(secret)){
				// This method does not compute a joint probability distribution! 
		    // It just converts a channel in leakiEst's format to a respective JointDistribution instance.
				observableProbMap = new LinkedHashMap<String, BigDecimal>();
				jointProbMap.put(secret, observableProbMap);
			} else {
				observableProbMap = jointProbMap.get(secret);					
			}
			for (int col=0; col<observableLabels.length; col++){
				String observable = observableLabels[col];
        // The value keeps the decimal digits the double prints, so 0.25 stays 0.25.
        BigDecimal probBD = BigDecimal.valueOf(matrix[row][col]);
				observableProbMap.put(observable, probBD);
			}
		}
		// Creating the Joint distribution instance (p(sec, obs)).
		JointDistribution dist = new JointDistribution(secretLabels,  observableLabels, jointProbMap);
		return dist;
	}
  
  /**
   * Converts a leakiEst.Observations object to a JointFrequencyDistribution object.
   * The latter is more intuitive in the means of working with its components, i.e. columns and rows 
   * (see the comments in that object for more details). 
   * @param obs
   * @return
   */
  public static JointFrequencyDistribution computeJointFrequencyDistribution(Observations obs){
    // Returns null after logging at level 1 if obs is null.
    if (obs == null){
      log("ERROR: The given observations (in leakiEst's format) is null.", 1);
      return null;
    }

    String[] secretLabels = obs.getInputNames();
    String[] observableLabels = obs.getOutputNames();
    
    LinkedHashMap<String, LinkedHashMap<String, Integer>> sampleMatrixMap = obs.getObservationsMatrixMap();

    Map<String, Map<String, Integer>> jointFreqMap = new LinkedHashMap<String, Map<String, Integer>>();
    // putAll copies only the outer entries. The inner count maps are the same objects that obs
    // holds, so changing one changes the other.
    jointFreqMap.putAll(sampleMatrixMap);

    // Instantiating our distribution.
    JointFrequencyDistribution JFD = new JointFrequencyDistribution(secretLabels,  observableLabels, jointFreqMap);

    // Logging the secret and observable labels.
    for (String sec : secretLabels) {
      log("sec = " + sec, 3);
    }
    for (String obser : JFD.getObservableLabels()) {
      log("obs = " + obser, 3);
    }

    return JFD;

  }

    
  /**
   * We convert the leakiEst.Observations object to a joint distribution of our objects, i.e. a distributions.JointDistribution object.
   *  
   * @param obs
   * @return
   */
  public static JointDistribution computeJointDistribution(Observations obs){
    // Each joint probability is count divided by the total sample count. For example, 3 of 12
    // samples gives 0.25.
    if (obs == null){
      log("ERROR: The given observations (in leakiEst's format) is null.", 1);
      return null;
    }

    // Retrieving observation info.
    BigDecimal sampleSize = BigDecimal.valueOf(obs.getSampleCount());
    String[] secretLabels = obs.getInputNames();
    String[] observableLabels = obs.getOutputNames();
    
    LinkedHashMap<String, LinkedHashMap<String, Integer>> sampleMatrixMap = obs.getObservationsMatrixMap();

    Map<String, Map<String, BigDecimal>> jointProbMap = new LinkedHashMap<String, Map<String, BigDecimal>>();
    // Embedded for loop to compute the values for each cell of the matrix
    for (String secret : secretLabels) {
      LinkedHashMap<String, Integer> observablesCountsMap = sampleMatrixMap.get(secret);
      // A secret with no row of counts gets no key at all in the result.
      if (observablesCountsMap != null){
        Map<String, BigDecimal> observableProbMap;
        // Repeated secret labels reuse the same inner map, so each observable is written again
        // with the same value.
        if (!jointProbMap.containsKey(secret)){
          observableProbMap = new LinkedHashMap<String, BigDecimal>();
          jointProbMap.put(secret, observableProbMap);
        } else {
          observableProbMap = jointProbMap.get(secret);         
        }
        
        for (String observable : observableLabels){
          Integer count = observablesCountsMap.get(observable);
          // Eliminating zero frequencies.
          if (count != null && count.intValue() > 0){
            // Computing the numerator.
            BigDecimal countBD = BigDecimal.valueOf(count.intValue());
            // Computing the joint probability, which is obviously a fraction.
            BigDecimal jointProb = countBD.divide(sampleSize, Contexter.getInstance().getContext());
            observableProbMap.put(observable, jointProb);
          }
        }
      }
    }

    // Instantiating our distribution.
    JointDistribution dist = new JointDistribution(secretLabels,  observableLabels, jointProbMap);

    return dist;

  }

  /**
   * Reads a file that contains a channel and converts it to a leakiEst.Channel object.
   * @param fileName
   * @return
   */
  public static Channel computeChannelFromChannelFile(String fileName) {
    // Finding the corresponding leakiEst object.
    ReadFile channelFileReader = new ReadFile(fileName, 0, "discrete channel");
    channelFileReader.readChannel();
    Channel channel = channelFileReader.getChannel();
    return channel;
  }


  /**
   * Reads a file that contains a channel and converts it to a distributions.JointDistribution object.
   * @param fileName
   * @return
   */
	public static JointDistribution computeChannelDistFromChannelFile(String fileName) {
	  Channel channel = computeChannelFromChannelFile(fileName);
	  JointDistribution channelDist = ConvertLeakiEstObjects.computeDistribution(channel);
		return channelDist;
	}

  /**
   * We compute a joint distribution from a prior and a channel, both given through respective files.
   * The result is a joint distribution in leakiEst's format, i.e. a bham.leakiest.Channel object.
   * @param priorFileName
   * @param channelFileName
   * @return
   */
  public static Channel computeJointDistributionFromDistributionFiles(String priorFileName, String channelFileName){
    // Finding the leakiEst object that corresponds to the input string.
    ReadFile priorFileReader = new ReadFile(priorFileName, 0, "discrete prior");
    priorFileReader.readDistribution();
    ProbDist pd = priorFileReader.getDistribution();

    // Finding the leakiEst object that corresponds to the input string.
    ReadFile channelFileReader = new ReadFile(channelFileName, 0, "discrete channel");
    channelFileReader.readChannel();
    Channel channel = channelFileReader.getChannel();

    // Computing the joint distribution in the leakiEst format.
    Channel joint = channel.getJointDist(pd);

    return joint;
  }
  

  /**
   * We compute a joint distribution from a prior and a channel, both given through 
   * respective files, and convert it to one distributions.JointDistribution object.
   * 
   * @param priorFileName
   * @param channelFileName
   * @return
   */
	public static JointDistribution computeJointDistFromDistributionFiles(String priorFileName, String channelFileName) {
	  
	  Channel joint = ConvertLeakiEstObjects.computeJointDistributionFromDistributionFiles(priorFileName, channelFileName);
	  // Converting the joint matrix to a joint distribution that is in our format. 
    JointDistribution jointDist = ConvertLeakiEstObjects.computeDistribution(joint);
		return jointDist;
	}
	
	
	/**
	 * Reads a file that contains observations and converts them to a leakiEst.Observations object.
	 * We then compute a joint distribution from this leakiEst.Observations object. We return that
	 * joint distribution by converting it to a distributions.JointDistribution object.  
	 * @param fileName
	 * @return
	 */
	public static JointDistribution computeJointDistributionFromObsFile(String fileName) {
    // Finding the corresponding leakiEst object.
    ReadFile obsReader = new ReadFile(fileName, 0, "discrete observations");
    obsReader.readObservations();
    Observations obs = obsReader.getObservations();

    JointDistribution jointDist = computeJointDistribution(obs);
    return jointDist;
	}
	
	
	/**
	 * Observations are built from the ARFF file using the given high and low feature names, then
	 * converted the same way as an observations file.
	 */
	public static JointDistribution computeJointDistributionFromARFFFile(String fileName, TreeSet<String> highFeaturesSet, TreeSet<String> lowFeaturesSet){
		
	 Observations obs = ARFFFile.computeObservationsFromARFF(fileName, highFeaturesSet, lowFeaturesSet);
   JointDistribution jointDist = computeJointDistribution(obs);
	 
   return jointDist;
	}
	
  /**
   * Logs the given aObject to the stdout if the current verbosity
   * level (see {@link Logger#getVerbosity()}) is at least the given one.
   * @param aObject Represents the message to be logged.
   * @param level The verbosity level for the given message.
   */
  private static void log(Object aObject, int level){
    // Messages above the current verbosity are dropped. Logger.log makes the same test again.
    if (ConvertLeakiEstObjects.logger.getVerbosity() >= level){
      logger.log(String.valueOf(aObject), level);
    }
  }


}
