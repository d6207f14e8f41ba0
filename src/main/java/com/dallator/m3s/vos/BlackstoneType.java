/*
 * Two product kinds whose toString returns a spaced, readable label.
 */
package com.dallator.m3s.vos;

public enum BlackstoneType {

    TOP_UP {
        public String toString() {
            return "Top Up";
        }
    },
    SINGLE_PIN {
        public String toString() {
            return "Single PIN";
        }
    };
}
