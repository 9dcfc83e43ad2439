package com.example.toponaar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static final int pld_mi_dialog_protocol_bg = 0x7f070085;

    public static final int privacy_dialog_bg = 0x7f070086;

    public static final int round_corner_bg = 0x7f070087;
  }

  public static final class id {
    private id() {}

    public static final int ad_advertiser = 0x7f080042;

    public static final int ad_app_icon = 0x7f080043;

    public static final int ad_body = 0x7f080044;

    public static final int ad_call_to_action = 0x7f080045;

    public static final int ad_headline = 0x7f080046;

    public static final int ad_media = 0x7f080047;

    public static final int ad_price = 0x7f080048;

    public static final int ad_rating = 0x7f080049;

    public static final int ad_stars = 0x7f08004a;

    public static final int ad_store = 0x7f08004b;

    public static final int agree_button = 0x7f08004f;

    public static final int close_image = 0x7f080083;

    public static final int downloads = 0x7f08009f;

    public static final int likes = 0x7f0800de;

    public static final int native_layout = 0x7f0800ee;

    public static final int privacy_content_text = 0x7f080106;

    public static final int privacy_detail_layout = 0x7f080107;

    public static final int privacy_tip_layout = 0x7f080108;

    public static final int refuse_button = 0x7f080110;

    public static final int tips_text = 0x7f08015a;
  }

  public static final class layout {
    private layout() {}

    public static final int pld_dialog_protocol = 0x7f0b0033;

    public static final int pld_manual_activity_splash = 0x7f0b0034;

    public static final int pld_native = 0x7f0b0035;

    public static final int pld_native_banner = 0x7f0b0036;

    public static final int pld_native_interstitial = 0x7f0b0037;

    public static final int pld_native_patch = 0x7f0b0038;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int agree = 0x7f0c0000;

    public static final int close = 0x7f0c0004;

    public static final int customer_service = 0x7f0c0005;

    public static final int default_logo = 0x7f0c0006;

    public static final int guanggao2_btn = 0x7f0c0007;

    public static final int refuse = 0x7f0c000b;

    public static final int slogan = 0x7f0c000d;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f0e0021;

    public static final int customer_service_content = 0x7f0e0037;
  }
}
