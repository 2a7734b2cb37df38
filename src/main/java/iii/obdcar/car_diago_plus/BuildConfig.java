package iii.obdcar.car_diago_plus;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
