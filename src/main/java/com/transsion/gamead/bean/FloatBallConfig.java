package com.transsion.gamead.bean;

/** Float ball config from the cloud config's "configs" and "htmls". */
public class FloatBallConfig {
}
