package com.solmero.speedloan1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Empty: no permission constants are declared here.
   */
  public static final class permission {
  }
}
