/*
 * Collects view ids as public int constants, used by lookups such as findViewCached in the about
 * and feedback screens. Some fields are fixed hex literals and the rest copy the R.id constant of
 * the same name. Every field is static final, so callers compile the value in, and a change here
 * only takes effect once those callers are rebuilt.
 */
package com.music.editor.diy;

public final class ViewIds {
  /**
   * AboutUsActivity reads this and the next text id plus serviceDesTextId, FeedbackActivity reads
   * feedbackSubmitButtonId, and both read topBarId.
   */
  public static final int appVersionTextId = 0x7f08037c;

  public static final int customerServiceTextId = 0x7f08037f;

  public static final int feedbackSubmitButtonId = 0x7f0801eb;

  public static final int serviceDesTextId = 0x7f080390;

  /**
   * topBarId is a literal and is kept separate from the R.id-based topBar further down; nothing in
   * this class links the two values.
   */
  public static final int topBarId = 0x7f080219;

  /**
   * From here to viewIdz0 the fields are bare literals. They keep their values even if the
   * generated resource ids change, so a lookup with one of them depends on the literal still
   * matching a view in the inflated layout.
   */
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

  /**
   * Values do not follow the letter order exactly: viewIdF is 0x7f0800fa but viewIdG jumps to
   * 0x7f0800fd, so adjacent letters need not be adjacent ids.
   */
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

  /**
   * The lower-case series starts far below the upper-case one (viewIda is 0x7f080008, viewIdA is
   * 0x7f0800f5), so the suffix letter does not tell which id is smaller.
   */
  public static final int viewIda = 0x7f080008;

  public static final int viewIda0 = 0x7f080171;

  /**
   * Only some letters have a third member with suffix 1, running from viewIda1 to viewIdi1; from j
   * onward the pairs stop at suffix 0.
   */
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

  /**
   * From here on, each field copies the R.id constant with the same name. If a layout id is
   * renamed or removed, the build fails at this field instead of failing at runtime when the view
   * is looked up.
   */
  public static final int adContainer = R.id.adContainer;

  public static final int add1 = R.id.add1;

  public static final int add1Layout = R.id.add1Layout;

  public static final int add2 = R.id.add2;

  public static final int add2Layout = R.id.add2Layout;

  public static final int agree = R.id.agree;

  public static final int agreeCheck = R.id.agreeCheck;

  public static final int agreeLayout = R.id.agreeLayout;

  public static final int audioFlag2Button = R.id.audioFlag2Button;

  public static final int audioFlag3Button = R.id.audioFlag3Button;

  public static final int audioFlag4Button = R.id.audioFlag4Button;

  public static final int bannerContainer = R.id.bannerContainer;

  public static final int btnLogin = R.id.btnLogin;

  public static final int btnSubmit = R.id.btnSubmit;

  public static final int changePassword = R.id.changePassword;

  public static final int cl1 = R.id.cl1;

  public static final int cl2 = R.id.cl2;

  public static final int clip1Layout = R.id.clip1Layout;

  public static final int clip2Layout = R.id.clip2Layout;

  public static final int continueVip = R.id.continueVip;

  public static final int copyButton = R.id.copyButton;

  public static final int deleteAccount = R.id.deleteAccount;

  public static final int deleteButton1 = R.id.deleteButton1;

  public static final int deleteButton2 = R.id.deleteButton2;

  public static final int duration1Text = R.id.duration1Text;

  public static final int duration2Text = R.id.duration2Text;

  /**
   * Field names here keep the exact spelling of their resource names, underscores included, as
   * with ed_to_text, recycler_top and tv_personal.
   */
  public static final int ed_to_text = R.id.ed_to_text;

  public static final int emptyView = R.id.emptyView;

  public static final int endTime = R.id.endTime;

  public static final int endTime2 = R.id.endTime2;

  public static final int errorTip = R.id.errorTip;

  public static final int etAccount = R.id.etAccount;

  public static final int etPassword = R.id.etPassword;

  public static final int etPassword1 = R.id.etPassword1;

  public static final int etPassword2 = R.id.etPassword2;

  public static final int frameContainer = R.id.frameContainer;

  public static final int ibSoundRecord = R.id.ibSoundRecord;

  public static final int ivCutterAudio = R.id.ivCutterAudio;

  public static final int ivCutterAudio2 = R.id.ivCutterAudio2;

  public static final int ivCutterLeft = R.id.ivCutterLeft;

  public static final int ivCutterLeft2 = R.id.ivCutterLeft2;

  public static final int ivCutterRight = R.id.ivCutterRight;

  public static final int ivCutterRight2 = R.id.ivCutterRight2;

  public static final int jointButton = R.id.jointButton;

  /**
   * layoutEmpty and layoutEmptyId are two distinct R.id entries, as are recyclerAudio and
   * recyclerAudioId; a caller must pick the one that exists in the layout it inflated.
   */
  public static final int layoutEmpty = R.id.layoutEmpty;

  public static final int layoutEmptyId = R.id.layoutEmptyId;

  public static final int limitDayLayout = R.id.limitDayLayout;

  public static final int localAudioButton = R.id.localAudioButton;

  public static final int loginButton = R.id.loginButton;

  public static final int logout = R.id.logout;

  public static final int mergeButton = R.id.mergeButton;

  public static final int mineButton = R.id.mineButton;

  public static final int mixButton = R.id.mixButton;

  public static final int myWorksButton = R.id.myWorksButton;

  public static final int name1 = R.id.name1;

  public static final int name1Text = R.id.name1Text;

  public static final int name2 = R.id.name2;

  public static final int name2Text = R.id.name2Text;

  public static final int name3 = R.id.name3;

  public static final int nameText = R.id.nameText;

  public static final int nick = R.id.nick;

  public static final int openVip = R.id.openVip;

  public static final int originalPrice1 = R.id.originalPrice1;

  public static final int originalPrice2 = R.id.originalPrice2;

  public static final int originalPrice3 = R.id.originalPrice3;

  public static final int password1Op = R.id.password1Op;

  public static final int passwordOp = R.id.passwordOp;

  public static final int pickAudio1Text = R.id.pickAudio1Text;

  public static final int pickAudio2Text = R.id.pickAudio2Text;

  public static final int pickButton1 = R.id.pickButton1;

  public static final int pickButton2 = R.id.pickButton2;

  public static final int playButton = R.id.playButton;

  public static final int playButton1 = R.id.playButton1;

  public static final int playButton2 = R.id.playButton2;

  public static final int price1 = R.id.price1;

  public static final int price2 = R.id.price2;

  public static final int price3 = R.id.price3;

  public static final int privacyLink = R.id.privacyLink;

  public static final int privacyPolicy = R.id.privacyPolicy;

  public static final int recyclerAudio = R.id.recyclerAudio;

  public static final int recyclerAudioId = R.id.recyclerAudioId;

  public static final int recyclerPickerMedia = R.id.recyclerPickerMedia;

  public static final int recycler_top = R.id.recycler_top;

  public static final int remove1Button = R.id.remove1Button;

  public static final int remove2Button = R.id.remove2Button;

  public static final int seekBarAudio = R.id.seekBarAudio;

  public static final int seekBarAudio2 = R.id.seekBarAudio2;

  public static final int selectAudioButton = R.id.selectAudioButton;

  public static final int shareButton = R.id.shareButton;

  public static final int startTime = R.id.startTime;

  public static final int startTime1Text = R.id.startTime1Text;

  public static final int startTime2 = R.id.startTime2;

  public static final int startTime2Text = R.id.startTime2Text;

  public static final int sumTime = R.id.sumTime;

  public static final int sumTime2 = R.id.sumTime2;

  /**
   * This is the generated R.id.topBar, independent of the literal topBarId near the top of the
   * class.
   */
  public static final int topBar = R.id.topBar;

  public static final int tvAudioName = R.id.tvAudioName;

  public static final int tvDuration = R.id.tvDuration;

  public static final int tvDuration2 = R.id.tvDuration2;

  public static final int tvEndTime = R.id.tvEndTime;

  public static final int tvName = R.id.tvName;

  public static final int tvName2 = R.id.tvName2;

  public static final int tvSoundRecordCancel = R.id.tvSoundRecordCancel;

  public static final int tvSoundRecordDuration = R.id.tvSoundRecordDuration;

  public static final int tvSoundRecordFinish = R.id.tvSoundRecordFinish;

  public static final int tvStartTime = R.id.tvStartTime;

  public static final int tvStartTime2 = R.id.tvStartTime2;

  public static final int tv_personal = R.id.tv_personal;

  public static final int userAgreement = R.id.userAgreement;

  public static final int username = R.id.username;

  public static final int vCutterAudioBg = R.id.vCutterAudioBg;

  /**
   * vCutterAudioBg12 sorts between vCutterAudioBg1 and vCutterAudioBg2 only because the fields are
   * in name order; it is its own resource id.
   */
  public static final int vCutterAudioBg1 = R.id.vCutterAudioBg1;

  public static final int vCutterAudioBg12 = R.id.vCutterAudioBg12;

  public static final int vCutterAudioBg2 = R.id.vCutterAudioBg2;

  public static final int videoToAudioButton = R.id.videoToAudioButton;

  public static final int vipAvailableDays = R.id.vipAvailableDays;

  public static final int vipButton = R.id.vipButton;

  public static final int vipLayout1 = R.id.vipLayout1;

  public static final int vipLayout2 = R.id.vipLayout2;

  public static final int vipLayout3 = R.id.vipLayout3;

  public static final int vipState = R.id.vipState;

  public static final int vipType = R.id.vipType;

  public static final int waveView = R.id.waveView;

  public static final int webView = R.id.webView;

  /**
   * The last copied id. New views are added as one more field that repeats the R.id name.
   */
  public static final int wechatLoginButton = R.id.wechatLoginButton;
}
