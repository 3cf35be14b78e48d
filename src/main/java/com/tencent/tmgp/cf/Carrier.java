/*
 * Carrier labels whose ordinal is the integer CarrierTool reports, so reordering the constants
 * changes those numbers.
 */
package com.tencent.tmgp.cf;

enum Carrier {
    None,
    Unknown,
    ChinaMobile,
    ChinaUnicom,
    ChinaTelecom,
    ChinaSpacecom
}
