package support;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;

/**
 * <p>Represents a logger instance with logging levels - verbosity levels. 
 *  Note that the messages with a level less than or equal to the current verbosity value
 *  will be logged to the stdout. </p> 
 * <p>In order to better determine the seriousness of the logged
 * messages, each message refers to a specific verbosity value:
 * <ul>
 * <li><tt>verbosity = 1</tt> for errors;</li>
 * <li><tt>verbosity = 2</tt> for important messages, that are not errors;</li>
 * <li><tt>verbosity = 3</tt> for info messages that their logging is optional;</li>
 * <li><tt>verbosity = 4</tt> for improving logging for debugging purposes.</li>
 * </ul>
 * </p>
 *
 */
public class Logger {

  /**
   * The single instance implementing the logger functionality.
   * It is used for the singleton design pattern.
   */
  private static Logger instance; 
  
  /**
   * The verbosity level, which essentially determines which messages
   * will be logged to the stdout. 
   */
  private static int verbosity; 
  
  
  /**
   * The default verbosity. 
   */
  private static int defaultVerbosity; 
  
  
  /**
   * A map that for package/class names maintains their wanted verbosity level. 
   */
  private HashMap<String, Integer> exceptionMap;
  
  
  /**
   * Constructor, which initializes the verbosity levels and the exception map.
   */
  private Logger(){
    // Setting the default values.
    verbosity = 2;
    // Both levels are static. They are reset to 2 only when the first instance is created, because
    // later getInstance calls reuse it.
    defaultVerbosity = 2;
    exceptionMap = null;
  }


  /**
   * It is a static method that it is accessed on the class rather than on an instance.  
   * @return the single instance of class {@link Logger}.
   */
  public static Logger getInstance(){
    if (instance == null){
      instance = new Logger();
    }
    return instance;
  }


  /**
   * It can be used within external programs (test suites) to set the verbosity level.
   * @param verb
   */
  public void setVerbosity(int verb){
    Logger.verbosity = verb;
  }

  
  /**
   * @return the current verbosity level. 
   */
  public int getVerbosity(){
    return Logger.verbosity;
  }


  /**
   * The new default takes effect only at the next changeVerbosity or restoreVerbosity call. The
   * current verbosity stays as it is.
   */
  public void setDefaultVerbosity(int defaultVerbosity) {
    Logger.defaultVerbosity = defaultVerbosity;
  }


  /**
   * The map is kept by reference, so later changes made by the caller affect changeVerbosity.
   * Passing null makes every name use the default level.
   */
  public void setExceptionMap(HashMap<String, Integer> exceptionMap) {
    this.exceptionMap = exceptionMap;
  }
  
  
  /**
   * Sets the verbosity to the level mapped to the given name, or to the default one.
   * @param name
   */
  public void changeVerbosity(String name){
    // If there does not exist any exception list, we use the default verbosity level.
    if (this.exceptionMap == null){
      verbosity = defaultVerbosity;
    } else {
      // Changing to the mapped verbosity level, or the default one if the name is not mapped.
      verbosity = this.exceptionMap.getOrDefault(name, defaultVerbosity);
    }
  }
  
  
  /**
   * Restores the default verbosity level.
   */
  public void restoreVerbosity(){
    verbosity = defaultVerbosity;
  }
  
  
  public void log(String message, int level) {
    // A message prints when its level is at most the verbosity. At the default of 2, errors at 1
    // and important messages at 2 show, while info at 3 is hidden.
    if (level <= Logger.verbosity) {
      System.out.println(message);
    }
  }
  
  
  /**
   * Each element goes on its own line at the given level. A null element prints as "= null.".
   */
  public void log(Object[] array, String name, int level) {
    if (array == null) {
      this.log("CAUTION(Logger62): the given array" + name + " is null.", level);
    } else {
      for (int i = 0; i < array.length; i++) {
        if (array[i] == null) {
          this.log("  " + name + "[" + i + "] = null.", level);
        } else {
          this.log("  " + name + "[" + i + "] = " + array[i] + ".", level);
        }
      }
    }
  }


  /**
   * Same output as the Object[] overload, one line per element.
   */
  public void log(BigInteger[] array, String name, int level) {
    if (array == null) {
      this.log("CAUTION(Logger76): the given array" + name + " is null.", level);
    } else {
      for (int i = 0; i < array.length; i++) {
        if (array[i] == null) {
          this.log("  " + name + "[" + i + "] = null.", level);
        } else {
          this.log("  " + name + "[" + i + "] = " + array[i] + ".", level);
        }
      }
    }
  }


  /**
   * Same output as the Object[] overload. Each element is printed with BigDecimal.toString.
   */
  public void log(BigDecimal[] array, String name, int level) {
    if (array == null) {
      this.log("CAUTION(Logger90): the given array" + name + " is null.", level);
    } else {
      for (int i = 0; i < array.length; i++) {
        if (array[i] == null) {
          this.log("  " + name + "[" + i + "] = null.", level);
        } else {
          this.log("  " + name + "[" + i + "] = " + array[i] + ".", level);
        }
      }
    }
  }


}
