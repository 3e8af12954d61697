package com.melteno.analytics.thinkingdata;

/**
 * The ThinkingData projects the app reports to: its own, and the first-party data project.
 */
public enum TALabel {
    DEFAULT,
    FIRST_PARTY
}
