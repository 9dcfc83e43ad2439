package com.anythink.core.api;

/** Stand-in for the AnyThink/TopOn SDK (not served here): the info of a shown ad (none is ever shown here). */
public class ATAdInfo {
}
