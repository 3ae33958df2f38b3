package com.priredor.daytrotter;

/** 
  * The build configuration sets flags to be used in the app. 
  * */ 
  public final class BuildConfig { 
      public final static boolean DEBUG = false; 
  }
