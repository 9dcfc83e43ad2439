package com.transsion.athena.config.data.model;

/** Athena's global switches and the folder of its config files; nothing here turns the switches off. */
public class ConfigModel {
    public static final String configDir = "athena_config";

    public static boolean isPrimaryConfigEnabled() {
        return true;
    }

    public static boolean isSecondaryConfigEnabled() {
        return true;
    }
}
