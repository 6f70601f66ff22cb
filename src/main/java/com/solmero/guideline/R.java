package com.solmero.guideline;

public final class R {
  private R() {
  }

  public static final class string {
    private string() {
    }

    public static final int dr4_0_cr = 0x7f110130;

    public static final int dr4_0_l = 0x7f110131;

    public static final int dr4_0_r = 0x7f110132;
  }

  public static final class dimen {
    private dimen() {
    }

    public static final int dr4_0_line = 0x7f0700c2;

    public static final int dr4_0_list_item_height = 0x7f0700c3;

    public static final int dr4_0_p = 0x7f0700c4;

    public static final int dr4_0_s0 = 0x7f0700c5;

    public static final int dr4_0_s1 = 0x7f0700c6;

    public static final int dr4_0_s2 = 0x7f0700c7;

    public static final int dr4_0_s3 = 0x7f0700c8;

    public static final int dr4_0_s4 = 0x7f0700c9;

    public static final int dr4_0_s5 = 0x7f0700ca;

    public static final int dr4_0_s6 = 0x7f0700cb;
  }

  public static final class color {
    private color() {
    }

    public static final int dr4_0_c0 = 0x7f060091;

    public static final int dr4_0_c0_translucence = 0x7f060092;

    public static final int dr4_0_c1 = 0x7f060093;

    public static final int dr4_0_c10 = 0x7f060094;

    public static final int dr4_0_c10_translucence = 0x7f060095;

    public static final int dr4_0_c11 = 0x7f060096;

    public static final int dr4_0_c11_translucence = 0x7f060097;

    public static final int dr4_0_c12 = 0x7f060098;

    public static final int dr4_0_c12_translucence = 0x7f060099;

    public static final int dr4_0_c13 = 0x7f06009a;

    public static final int dr4_0_c13_translucence = 0x7f06009b;

    public static final int dr4_0_c14 = 0x7f06009c;

    public static final int dr4_0_c14_translucence = 0x7f06009d;

    public static final int dr4_0_c15 = 0x7f06009e;

    public static final int dr4_0_c15_translucence = 0x7f06009f;

    public static final int dr4_0_c16 = 0x7f0600a0;

    public static final int dr4_0_c16_translucence = 0x7f0600a1;

    public static final int dr4_0_c17 = 0x7f0600a2;

    public static final int dr4_0_c17_translucence = 0x7f0600a3;

    public static final int dr4_0_c18 = 0x7f0600a4;

    public static final int dr4_0_c18_translucence = 0x7f0600a5;

    public static final int dr4_0_c19 = 0x7f0600a6;

    public static final int dr4_0_c19_translucence = 0x7f0600a7;

    public static final int dr4_0_c1_translucence = 0x7f0600a8;

    public static final int dr4_0_c2 = 0x7f0600a9;

    public static final int dr4_0_c21 = 0x7f0600aa;

    public static final int dr4_0_c21_translucence = 0x7f0600ab;

    public static final int dr4_0_c22 = 0x7f0600ac;

    public static final int dr4_0_c22_translucence = 0x7f0600ad;

    public static final int dr4_0_c23 = 0x7f0600ae;

    public static final int dr4_0_c23_translucence = 0x7f0600af;

    public static final int dr4_0_c2_translucence = 0x7f0600b0;

    public static final int dr4_0_c3 = 0x7f0600b1;

    public static final int dr4_0_c3_translucence = 0x7f0600b2;

    public static final int dr4_0_c4 = 0x7f0600b3;

    public static final int dr4_0_c4_translucence = 0x7f0600b4;

    public static final int dr4_0_c5 = 0x7f0600b5;

    public static final int dr4_0_c5_translucence = 0x7f0600b6;

    public static final int dr4_0_c6 = 0x7f0600b7;

    public static final int dr4_0_c6_translucence = 0x7f0600b8;

    public static final int dr4_0_c7 = 0x7f0600b9;

    public static final int dr4_0_c7_translucence = 0x7f0600ba;

    public static final int dr4_0_c8 = 0x7f0600bb;

    public static final int dr4_0_c8_translucence = 0x7f0600bc;

    public static final int dr4_0_c9 = 0x7f0600bd;

    public static final int dr4_0_c9_translucence = 0x7f0600be;
  }
}
