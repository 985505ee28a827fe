package no.syrorix.mobillett;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean IS_NORDLAND = false;
  public static final boolean IS_FARTE = false;
  public static final boolean IS_TROMS = false;
  public static final boolean IS_SNELANDIA = false;
  public static final boolean IS_ATB = false;
  public static final boolean IS_KOLUMBUS = true;
  public static final boolean IS_SKYSS = false;
  public static final String APPLICATION_ID = "no.syrorix.mobillett.kolumbus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kolumbus";
  public static final int VERSION_CODE = 89;
  public static final String VERSION_NAME = "4.4.19-9af1";
  public static final String PACKAGE_ID = "no.syrorix.mobillett";
}
