package support;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Holds one shared MathContext and the constants one and zero built for it. The context is static,
 * so every caller of getInstance sees the same setting.
 */
public class Contexter {
  
  private static Contexter instance;
  private static MathContext context;
  private BigDecimal decimalOne;
  private BigDecimal decimalZero;
  
  
  private Contexter() {
    // Starting default value for the context.
    Contexter.context = MathContext.UNLIMITED;
    this.computeConstants();
  }
  
  
  /**
   * This method computes the constants one and zero 
   * (at the current context) and stores them to be used later in any computation.
   */
  private void computeConstants() {
    String zeroes = "";
    // With precision 3 the strings are "1.000" and "0.000". UNLIMITED has precision 0, so it and
    // precision 1 give plain "1" and "0".
    if (context.getPrecision() > 1) {
      zeroes = ".";
      for (int i = 0; i < context.getPrecision(); i++) {
        zeroes += "0";
      }
    }
    this.decimalOne = new BigDecimal("1" + zeroes, Contexter.context);
    this.decimalZero = new BigDecimal("0" + zeroes, Contexter.context);    
  }
  
  
  public static Contexter getInstance(){
    if (instance == null){
      instance = new Contexter();
    }
    return instance;
  }
  
  
  /**
   * @return the current MathContext instance.
   */
  public MathContext getContext() {
    return context;
  }
  
  
  /**
   * The constants are recomputed here so they always match the context that was just set.
   */
  public void setContext(MathContext context){
    // Storing to the static variable.
    Contexter.context = context;
    // Computing BigDecimal constants.
    this.computeConstants();
  }
  
  
  public BigDecimal getDecimalOne(){
    return this.decimalOne;
  }

  
  public BigDecimal getDecimalZero(){
    return this.decimalZero;
  }
  
}
