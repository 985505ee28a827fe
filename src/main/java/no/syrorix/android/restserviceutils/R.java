package no.syrorix.android.restserviceutils;

public final class R {
   public static final class string {
      public static final int could_not_connect = 2131231187;
      public static final int unknown_error = 2131231202;
   }
}
