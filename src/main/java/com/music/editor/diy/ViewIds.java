package com.music.editor.diy;

/**
 * Hard-coded view ids passed to findViewById. They must equal the ids generated for the current
 * layouts. If they drift, lookups return null or a view of another type, and the casts in the
 * activities fail.
 */
public final class ViewIds {
  /**
   * TextView in the about-us layout. Its text is set to a fixed version string.
   */
  public static final int appVersionTextId = 0x7f08037c;

  /**
   * TextView in the about-us layout that shows the customer service QQ number.
   */
  public static final int customerServiceTextId = 0x7f08037f;

  /**
   * Must be a Button, because FeedbackActivity casts it before adding the click listener.
   */
  public static final int feedbackSubmitButtonId = 0x7f0801eb;

  /**
   * TextView in the about-us layout that holds the service hours text.
   */
  public static final int serviceDesTextId = 0x7f080390;

  /**
   * Shared by the about-us and feedback layouts, and cast to QMUITopBarLayout in both. Each layout
   * must declare it with that type.
   */
  public static final int topBarId = 0x7f080219;

  public static final int viewIdA = 0x7f0800f5;

  public static final int viewIdA0 = 0x7f0801ee;

  public static final int viewIdB = 0x7f0800f6;

  public static final int viewIdB0 = 0x7f0801ef;

  public static final int viewIdC = 0x7f0800f7;

  public static final int viewIdD = 0x7f0800f8;

  public static final int viewIdD0 = 0x7f080376;

  public static final int viewIdE = 0x7f0800f9;

  public static final int viewIdE0 = 0x7f080377;

  public static final int viewIdF = 0x7f0800fa;

  public static final int viewIdG = 0x7f0800fd;

  public static final int viewIdG0 = 0x7f08037d;

  public static final int viewIdH = 0x7f0800fe;

  public static final int viewIdH0 = 0x7f08037e;

  public static final int viewIdI = 0x7f080100;

  public static final int viewIdJ = 0x7f080101;

  public static final int viewIdJ0 = 0x7f080381;

  public static final int viewIdK = 0x7f080109;

  public static final int viewIdK0 = 0x7f080382;

  public static final int viewIdL = 0x7f08010c;

  public static final int viewIdL0 = 0x7f080389;

  public static final int viewIdM = 0x7f08011a;

  public static final int viewIdM0 = 0x7f08038a;

  public static final int viewIdN = 0x7f08011b;

  public static final int viewIdN0 = 0x7f08038d;

  public static final int viewIdO = 0x7f080141;

  public static final int viewIdP = 0x7f080142;

  public static final int viewIdP0 = 0x7f080391;

  public static final int viewIdQ = 0x7f080143;

  public static final int viewIdQ0 = 0x7f080392;

  public static final int viewIdR = 0x7f08014c;

  public static final int viewIdR0 = 0x7f080393;

  public static final int viewIdS = 0x7f080153;

  public static final int viewIdS0 = 0x7f080397;

  public static final int viewIdT = 0x7f080158;

  public static final int viewIdT0 = 0x7f0803a1;

  public static final int viewIdU = 0x7f080159;

  public static final int viewIdU0 = 0x7f0803a3;

  public static final int viewIdV = 0x7f08015a;

  public static final int viewIdV0 = 0x7f0803a4;

  public static final int viewIdW = 0x7f08015b;

  public static final int viewIdW0 = 0x7f0803a5;

  public static final int viewIdX = 0x7f080163;

  public static final int viewIdX0 = 0x7f0803a6;

  public static final int viewIdY = 0x7f080164;

  public static final int viewIdY0 = 0x7f0803a7;

  public static final int viewIdZ = 0x7f080170;

  public static final int viewIdZ0 = 0x7f0803a8;

  public static final int viewIda = 0x7f080008;

  public static final int viewIda0 = 0x7f080171;

  public static final int viewIda1 = 0x7f0803ae;

  public static final int viewIdb = 0x7f080009;

  public static final int viewIdb0 = 0x7f080172;

  public static final int viewIdb1 = 0x7f0803af;

  public static final int viewIdc = 0x7f08004b;

  public static final int viewIdc0 = 0x7f080174;

  public static final int viewIdc1 = 0x7f0803b0;

  public static final int viewIdd = 0x7f08004c;

  public static final int viewIdd0 = 0x7f080177;

  public static final int viewIdd1 = 0x7f0803b1;

  public static final int viewIde = 0x7f08004d;

  public static final int viewIde0 = 0x7f080178;

  public static final int viewIde1 = 0x7f0803b3;

  public static final int viewIdf = 0x7f08004e;

  public static final int viewIdf0 = 0x7f080179;

  public static final int viewIdf1 = 0x7f0803b4;

  public static final int viewIdg = 0x7f08005c;

  public static final int viewIdg0 = 0x7f08017a;

  public static final int viewIdg1 = 0x7f0803b7;

  public static final int viewIdh = 0x7f08005d;

  public static final int viewIdh0 = 0x7f08017b;

  public static final int viewIdh1 = 0x7f0803b8;

  public static final int viewIdi = 0x7f080069;

  public static final int viewIdi0 = 0x7f08017c;

  public static final int viewIdi1 = 0x7f0803ba;

  public static final int viewIdj = 0x7f080072;

  public static final int viewIdj0 = 0x7f08017d;

  public static final int viewIdk = 0x7f080086;

  public static final int viewIdk0 = 0x7f08017e;

  public static final int viewIdl = 0x7f080093;

  public static final int viewIdl0 = 0x7f08017f;

  public static final int viewIdm = 0x7f0800ab;

  public static final int viewIdm0 = 0x7f080180;

  public static final int viewIdn = 0x7f0800ad;

  public static final int viewIdn0 = 0x7f080181;

  public static final int viewIdo = 0x7f0800b4;

  public static final int viewIdo0 = 0x7f080182;

  public static final int viewIdp = 0x7f0800b5;

  public static final int viewIdp0 = 0x7f0801a3;

  public static final int viewIdq = 0x7f0800b6;

  public static final int viewIdq0 = 0x7f0801a5;

  public static final int viewIdr = 0x7f0800b9;

  public static final int viewIdr0 = 0x7f0801a6;

  public static final int viewIds = 0x7f0800ba;

  public static final int viewIds0 = 0x7f0801a7;

  public static final int viewIdt = 0x7f0800bb;

  public static final int viewIdt0 = 0x7f0801c2;

  public static final int viewIdu = 0x7f0800bc;

  public static final int viewIdu0 = 0x7f0801c3;

  public static final int viewIdv = 0x7f0800e4;

  public static final int viewIdv0 = 0x7f0801c4;

  public static final int viewIdw = 0x7f0800e5;

  public static final int viewIdw0 = 0x7f0801e3;

  public static final int viewIdx = 0x7f0800e6;

  public static final int viewIdx0 = 0x7f0801e4;

  public static final int viewIdy = 0x7f0800f3;

  public static final int viewIdz = 0x7f0800f4;

  public static final int viewIdz0 = 0x7f0801ed;
}
