/*
 * Declares four search groups as plain constants carrying no data.
 */
package com.ei.android.enums;

public enum SearchGroup {
    NEWSLETTERS, COUNTRIES, COMPANIES, ENERGY_TOPICS;
}
